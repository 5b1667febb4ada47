package com.neusoft.commpay.base.net.error;

/**
 * 网络错误类型
 */
public enum NetErrorKind {
    /**
     * 网络连接失败(IO异常)
     */
    NETWORK,
    /**
     * 鉴权失败(401)
     */
    AUTH,
    /**
     * 服务端业务错误(响应头Error带错误信息，或858 token刷新失败)
     */
    BUSINESS,
    /**
     * 其它HTTP错误状态码
     */
    HTTP,
    /**
     * 响应体转换失败
     */
    CONVERSION,
    /**
     * 未知错误
     */
    UNEXPECTED
}
