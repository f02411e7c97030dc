/*
 * Checks a request token by recomputing it and comparing it with the token supplied. The expected
 * value is the HMAC, keyed with SERVICEID, of the interface path followed by the uppercase hex of
 * the body's MD5 string. This is the same construction as TokenGenerator.genToken.
 */
package com.torrono.lib.app.mxly.util;

import android.text.TextUtils;

import com.torrono.ott.lib.universal.common.util.CommonUtil;

public class SecurityServiceImpl {

	/**
     * @param SERVICEID HMAC密钥
     * @param productOrtoken 传递进来的token
     * @param needEnCrayPath 需要加密的接口
     * @param resquestBody 请求体
	 * @return  boolean
	 */

	public  boolean serviceAuth(String SERVICEID,String productOrtoken,String needEnCrayPath,String resquestBody) {
		// The result is false when the key, token or path is empty, or when any step throws; an
		// empty body is still hashed.
		boolean flag=false;
		try{
			
			if(!TextUtils.isEmpty(SERVICEID)&&!TextUtils.isEmpty(productOrtoken)&&!TextUtils.isEmpty(needEnCrayPath)){
				//生成MD5
				String md5Encrption=CommonUtil.md5(resquestBody);
				System.out.println("md5加密后："+md5Encrption);
				//生成Base16
				String encoder = CommonUtil.toHexString(md5Encrption.getBytes()).toUpperCase();								
				System.out.println("base16加密后："+encoder);
				String signBytes=needEnCrayPath+encoder;
				
				System.out.println("signBytes:"+signBytes);
				String KaikaiEncry = HMAC.encryptHMAC(signBytes, SERVICEID);						
				System.out.println("家开平台算出来的KEY=="+KaikaiEncry);
				System.out.println("业务平台传过来的KEY=="+productOrtoken);
				// The comparison is exact and case-sensitive against the lowercase hex from
				// HMAC.encryptHMAC.
				if(productOrtoken.equals(KaikaiEncry)){
					flag=true;
				}
			
			}
		}catch(Exception e){
			e.printStackTrace();
		}
			
		return flag;
	}

	public static void main(String[] args) throws Exception {
		// Prints every intermediate value for a sample JSON body and path, keyed with a fixed
		// string.
		String test="{\"BusiType\":\"2\",\"backUrl\":\"http://www.sina.com\",\"cmtokenid\":\"YOUR_CMTOKENID\",\"notifyurl\":\"http://www.baidu.com\",\"orderid\":\"b6341eb7-d347-4375-9a47-264b3755f797\",\"paymode\":\"9\",\"productcount\":\"1\",\"productid\":\"200200\",\"productunit\":\"个\",\"spCode\":\"\",\"transid\":\"d59c4f32-379e-41b1-ac39-9a5c691aa9d7\"}";
		System.out.println(test);

		String md5Encrption=CommonUtil.md5(test);
		System.out.println("MD5加密后:"+md5Encrption);					
		String base16 = CommonUtil.toHexString(md5Encrption.getBytes()).toUpperCase();						
		System.out.println("base16加密后:"+base16);		
		String signBytes="/1.0/hop/svc/pay/toPay.ajax"+base16;
		System.out.println(signBytes);
		String token = HMAC.encryptHMAC(signBytes,"YOUR_SERVICE_KEY");
		System.out.print("token:"+token);
		
	}
	
}
