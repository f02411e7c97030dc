/*
 * Computes the same token as TokenGenerator.genToken, printing each intermediate step. It returns
 * null when the key or URL is null or when any step throws.
 */
package com.torrono.lib.app.mxly.util;

import com.torrono.ott.lib.universal.common.util.CommonUtil;

public class Utils {
	public  static  String  getToken(String serviceKey,String url,String requestBody){
		
		// The key is masked in the log, while the URL and body are printed unchanged.
		System.out.println("********************************serviceKey："+(serviceKey!=null?"******":null));
		System.out.println("********************************url："+url);
		System.out.println("********************************resquestBody："+requestBody);
		
		try{
			String token=null;
			if(serviceKey!=null&&url!=null){
				//生成MD5
				String md5Encrption=CommonUtil.md5(requestBody);
				System.out.println("********************************md5加密后："+md5Encrption);
				//生成Base16
				String encoder = CommonUtil.toHexString(md5Encrption.getBytes()).toUpperCase();								
				System.out.println("********************************base16加密后："+encoder);
				String signBytes=url+encoder;
				System.out.println("********************************signBytes："+signBytes);
				//生成token
				token = HMAC.encryptHMAC(signBytes,serviceKey);
				
				// Here signBytes is the key and serviceKey the message, the reverse of the call
				// above. The result is only printed, and the returned token comes from
				// encryptHMAC.
				byte[] tt=HMAC.HMAC_SHA_256(signBytes, serviceKey);
				System.out.println("********************************serviceKey："+"－－－"+token);
				System.out.println("********************************serviceKey2："+"－－－"+new String(tt));
			}else{
				System.out.println("********************************serviceKey："+"null");
			}
			// Null is returned when either the key or the URL is null.
			return token;
		}catch(Exception e){
			System.out.println("********************************安全认证异常："+e);
		}		
		
		return null;
	}
}
