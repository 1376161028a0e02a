// Stand-in for the UC game SDK (sign-in and billing service): thrown when a call comes before
// initSdk succeeded in this app.
package cn.gundam.sdk.shell.exception;

public class AliNotInitException extends Exception {
}
