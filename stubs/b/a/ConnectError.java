/*
 * Stand-in: b.a.ConnectError, the connect error of an obfuscated socket client library (no served
 * artifact) that im/pomelo/base/ConnectCallback names. Nothing in the app raises or reads it.
 */
package b.a;

public class ConnectError extends Exception {
}
