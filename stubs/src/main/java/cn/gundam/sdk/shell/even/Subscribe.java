// Stand-in for the UC game SDK (sign-in and billing service): marks the receiver method that
// gets event N (1/2 init, 4/5 login, 7/8 pay, 13/14 logout, 15/16 exit, 23 account switch).
package cn.gundam.sdk.shell.even;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {
    int event();
}
