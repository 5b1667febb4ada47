/*
 * The H5 pages' side of the app's native bridge (served by the stub server). The app puts
 * window.WebViewJavascriptBridge into each page when it has loaded and then fires the document
 * event "WebViewJavascriptBridgeReady"; the pages call the app's handlers through it
 * (J2C.call('Native.xxx', data)), and the app answers by calling the J2C.onXxx functions a page
 * sets on window.J2C.
 */
(function () {
  var queue = [];
  var J2C = window.J2C = window.J2C || {};

  J2C.call = function (name, data, cb) {
    if (window.WebViewJavascriptBridge) {
      window.WebViewJavascriptBridge.callHandler(name, data, cb);
    } else {
      queue.push([name, data, cb]);
    }
  };

  J2C.ready = function (fn) {
    if (window.WebViewJavascriptBridge) {
      fn();
    } else {
      document.addEventListener('WebViewJavascriptBridgeReady', function () { fn(); }, false);
    }
  };

  document.addEventListener('WebViewJavascriptBridgeReady', function () {
    var pending = queue;
    queue = [];
    for (var i = 0; i < pending.length; i++) {
      window.WebViewJavascriptBridge.callHandler(pending[i][0], pending[i][1], pending[i][2]);
    }
  }, false);

  J2C.toast = function (text) {
    J2C.call('Native.showToast', JSON.stringify({ param: text }));
  };

  /* Native.requestNet: the answer comes to J2C.onRequestNetSuccessed(serialNum, status, body, headers). */
  var requests = {};
  var serial = 0;
  J2C.request = function (method, url, body, headers, done) {
    var id = 'req' + (++serial);
    requests[id] = done;
    J2C.call('Native.requestNet', JSON.stringify({
      serialNum: id,
      requestMethod: method,
      requestUrl: url,
      requestHeaders: JSON.stringify(headers || {}),
      requestQueries: JSON.stringify({}),
      requestBody: body ? JSON.stringify(body) : '{}'
    }));
  };
  J2C.onRequestNetSuccessed = function (id, status, body, headers) {
    var done = requests[id];
    delete requests[id];
    if (!done) { return; }
    if (status.code !== 200) { J2C.toast('网络请求失败：' + status.code); return; }
    if (body.infocode !== 1) { J2C.toast(body.infomessage || '请求失败'); return; }
    done(body.data);
  };

  /* The token the app hands over (Native.requestGetToken4Nanning), for the host's services. */
  J2C.withToken = function (fn) {
    J2C.onGetTokenSuccessed4NanNing = function (json) {
      var info = JSON.parse(json);
      fn(info.token, info.personInfo);
    };
    J2C.call('Native.requestGetToken4Nanning', '');
  };

  J2C.host = location.protocol + '//' + location.host + '/wechat/html';
})();
