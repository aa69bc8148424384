// Stand-in for the UC game SDK's SDKEventReceiver: the receiver a game registers with UCGameSdk for
// the SDK's answers (init, login, pay, exit).
package cn.uc.gamesdk.even;

public abstract class SDKEventReceiver extends BaseReceiver {
}
