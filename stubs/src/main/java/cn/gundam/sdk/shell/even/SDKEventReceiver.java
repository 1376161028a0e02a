// Stand-in for the UC game SDK (sign-in and billing service): the base of the game's event
// receiver. UCGameSdk calls its @Subscribe(event = N) methods, private ones too, by reflection.
package cn.gundam.sdk.shell.even;

public abstract class SDKEventReceiver {
}
