/*
 * Retrofit interface for the UnionPay token endpoints under /acp/token/v1.0: listing bound cards,
 * checking a card number, adding a card and paying, sending an SMS code, token payment and
 * querying a payment. Every call is a POST that returns void and delivers its result through an
 * ApiCallback, so each call is asynchronous. UnionPayBankActivity uses getBankCardInfo and
 * addAndPay.
 */
package com.neusoft.gopaync.payment.unionpay.api;

import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.payment.unionpay.data.BankCardData;
import com.neusoft.gopaync.payment.unionpay.data.BankCardPayResult;
import com.neusoft.gopaync.payment.unionpay.data.CardNoValidate;
import com.neusoft.gopaync.payment.unionpay.data.CupTokenData;

import java.util.List;

import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

public interface UnionPayService {

  /**
   * 查询用户已绑定银行卡列表接口
   * 
   * @param apiCallback
   */
  @POST("/acp/token/v1.0/getBankCards.do")
  public void getCardList(ApiCallback<List<CupTokenData>> apiCallback);

  /**
   * 判断银行卡信息，根据已填入的卡号调用接口，查询出卡的相关信息
   * 
   * @param apiCallback
   */
  @POST("/acp/token/v1.0/validateCardNo/{accountNo}.action")
  public void getBankCardInfo(@Path("accountNo") String cardNumber,
      ApiCallback<CardNoValidate> apiCallback);

  /**
   * 添加银行卡并支付
   * 
   * @param bankCardData 银行卡信息
   * @param apiCallback
   */
  @POST("/acp/token/v1.0/addBankCardPayFront.do")
  public void addAndPay(@Body BankCardData bankCardData,
      ApiCallback<BankCardPayResult> apiCallback);

  /**
   * 发送短信验证码-v1.0
   * 
   * @param orderType
   * @param orderId
   * @param bankCardId
   * @param phone
   * @param apiCallback
   */
  @POST("/acp/token/v1.0/consumeSMS/{orderType}/{orderId}/{bankCardId}/{phone}.do")
  public void sendSms(@Path("orderType") String orderType, @Path("orderId") String orderId,
      @Path("bankCardId") String bankCardId, @Path("phone") String phone,
      ApiCallback<String> apiCallback);

  /**
   * 支付信息提交接口-v1.0
   * 
   * @param tokenPayData，传递参数
   * @param apiCallback
   */
  @POST("/acp/token/v1.0/bankCardPay.do")
  public void tokenPay(@Body BankCardData tokenPayData,
      ApiCallback<BankCardPayResult> apiCallback);

  /**
   * 查询支付接口-v1.0
   * 
   * @param sn
   * @param apiCallback
   */
  @POST("/acp/token/v1.0/paymentQuery/{sn}.do")
  public void queryPayment(@Path("sn") String sn, ApiCallback<String> apiCallback);

}
