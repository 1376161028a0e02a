// Stand-in for the UC game SDK (sign-in and billing service): the SDK's log level setting.
package cn.gundam.sdk.shell.open;

public enum UCLogLevel {
    DEBUG, WARN, ERROR
}
