/*
 * Holds an RSA public and private key as strings, plus the two names under which the pair is
 * saved. Every field is public, static and non-final, so any code can read or reassign them.
 */
package tv.huan.pay.certificateSign;

/**
 * @Description RSA密钥对常量
 */
public class SecurityConstant {

    //公钥
    public static String PUBLICKEY_STRING = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCpOzI5iTYazGuD7dg0IdlOwJaJVZE8duhOTLj7_9j4Klub9yux1ewQSHfG3XeiY8yCHWr0-XXT722B7x-sNlBXhWyKeVj9eqEnXQVCdWsiyAyrKm1WFpKquTvnnOVgDuon0pLVRSanzYL0h4NALlU2-iVwXoG6X-Lgy3bYiNDHuwIDAQAB";
    //密钥
    public static String PRIVATEKEY_STRING = "YOUR_RSA_PRIVATE_KEY";

    /**
     * sp保存的密钥对key
     */
    public static String SECURITY_PUBLICKEY = "security_publickey";
    public static String SECURITY_PRIVATEKEY = "security_privatekey";
}
