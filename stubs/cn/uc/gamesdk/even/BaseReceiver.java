// Stand-in for the UC game SDK's BaseReceiver: a receiver of EventPublisher's events from the
// moment it is created until detach().
package cn.uc.gamesdk.even;

public abstract class BaseReceiver {
	public BaseReceiver() {
		EventPublisher.instance().register(this);
	}

	public void detach() {
		EventPublisher.instance().unregister(this);
	}
}
