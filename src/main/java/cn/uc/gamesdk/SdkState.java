/*
 * Initialization stages UCGameSdk moves through: not started, loading, and ready.
 */
package cn.uc.gamesdk;

enum SdkState {
	IDLE,
	INIT_ING,
	INIT_SUCC;
}
