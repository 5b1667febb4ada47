/*
 * The query pages' part (served by the stub server): a page of the signed-in user's records, or a
 * search by the keyword the user types, through J2C.request (the app's Native.requestNet).
 */
(function () {
  /* Lists the items, each as its fields; with a label the rows are added to those there. */
  J2C.show = function (items, fields, label) {
    var list = document.getElementById('list');
    if (!label) { list.innerHTML = items.length ? '' : '<li>暂无记录</li>'; }
    items.forEach(function (it) {
      var li = document.createElement('li');
      li.textContent = (label || '') + fields.map(function (f) { return it[f]; }).join(' ');
      list.appendChild(li);
    });
  };

  /* The user's records that the route answers. */
  J2C.mine = function (route, fields) {
    J2C.ready(function () {
      J2C.withToken(function (token) {
        J2C.request('GET', J2C.host + route, null, { Cookie: 'token=' + token }, function (items) {
          J2C.show(items, fields);
        });
      });
    });
  };

  /* The route's entries whose name holds the typed keyword. */
  J2C.find = function (route, done) {
    var keyword = document.getElementById('keyword').value;
    J2C.request('GET', J2C.host + route + '?keyword=' + encodeURIComponent(keyword), null, {}, done);
  };

  J2C.search = function (route, fields) {
    document.getElementById('go').onclick = function () {
      J2C.find(route, function (items) { J2C.show(items, fields); });
    };
  };
})();
