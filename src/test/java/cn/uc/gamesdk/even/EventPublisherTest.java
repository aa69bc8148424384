/*
 * Tests event delivery. A receiver gets each published event through the method whose @Subscribe
 * value matches, and the extra publish arguments become that method's parameters. After detach,
 * nothing more is delivered.
 */
package cn.uc.gamesdk.even;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class EventPublisherTest {
	@Test
	public void deliversToSubscribedMethodsUntilDetach() {
		List<String> calls = new ArrayList<>();
		BaseReceiver receiver = new SDKEventReceiver() {
			@Subscribe(event = 900)
			void first(String s, Integer n) {
				calls.add("first " + s + n);
			}

			@Subscribe(event = 901)
			void second(String s) {
				calls.add("second " + s);
			}

			// Same parameters as first but no @Subscribe, so it is never called.
			void unmarked(String s, Integer n) {
				calls.add("unmarked");
			}
		};
		// The arguments "x" and 3 reach first(s, n), which records "first x3".
		EventPublisher.instance().publish(900, "x", 3);
		assertEquals(List.of("first x3"), calls);
		receiver.detach();
		EventPublisher.instance().publish(900, "y", 4);
		EventPublisher.instance().publish(901, "y");
		// Neither the 900 nor the 901 event published after detach adds a call.
		assertEquals(List.of("first x3"), calls);
	}
}
