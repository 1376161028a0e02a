// Stand-in for the UC game SDK (sign-in and billing service): thrown when a call gets no Activity.
package cn.gundam.sdk.shell.exception;

public class AliLackActivityException extends Exception {
}
