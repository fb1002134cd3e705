/*
 * Checks that misuse of the builder, of requirements and of state switching ends in the expected
 * exception type, and for unknown states and calls outside on_() _on(), in the expected message.
 * The third test also shows that a failed switch leaves the region able to switch again.
 */
package solrato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseListener;

import javax.swing.JLabel;

import org.junit.Test;

/**
 * The errors that the library reports to its callers.
 */
public class ErrorReportTest {

	@Test
	public void builderReportsBadNesting() throws Exception {
		// A state opened as "A" and closed as "B" is refused, and so is a region closed under
		// another name.
		SolraTo state = SolraTo.MAIN_("m").STATE_("A");
		assertThrows(SolraTo.BadClosingException.class, () -> state._STATE("B"));
		SolraTo region = SolraTo.MAIN_("m").REGION_("sub");
		assertThrows(SolraTo.BadClosingException.class, () -> region._REGION("other"));
		// Once the main region's root is closed with _STATE, a further _STATE is expected to
		// report BadParentException rather than BadClosingException.
		SolraTo stopped = SolraTo.MAIN_("m")._STATE("root");
		assertThrows(SolraTo.BadParentException.class, () -> stopped._STATE("@@stoppedState@@"));
		// MAIN_ already gives the region its root, so a second createRootState is refused.
		assertThrows(StateMachine.BadRootStateException.class,
				() -> SolraTo.MAIN_("m").getCurrentRegion().createRootState("again"));
	}

	@Test
	public void requirementsReportBadUse() throws Exception {
		JLabel label = new JLabel();
		// The two values differ, yet the second requirement is refused: a duplicate is decided by
		// target and property, not by value.
		assertThrows(State.DuplicateRequirementException.class,
				() -> SolraTo.MAIN_("m").req(label, "text", "x").req(label, "text", "y"));
		ReqField field = new ReqField(new SolraToTest.Bean(), "name", "new");
		// restore is called on a field requirement that was never applied.
		assertThrows(ReqField.UnreachableFieldException.class, () -> field.restore());
		// JLabel has no getNothing/setNothing pair, so the PropertyDescriptor lookup fails in the
		// constructor and comes out wrapped.
		assertThrows(ReqJavaBeansField.JavaBeansAccessorException.class,
				() -> new ReqJavaBeansField(label, "nothing", 1));
		MouseListener listener = new MouseAdapter() {
		};
		// A plain Object has no method for adding a MouseListener, so construction is expected to
		// fail.
		assertThrows(NoSuchMethodException.class,
				() -> new ReqListener(new Object(), MouseListener.class, listener));
	}

	@Test
	public void switchingReportsUnknownStateAndMissingContext() throws Exception {
		SolraTo m = SolraTo.MAIN_("m").STATE_("A")._STATE("A")
				.STATE_("B").req(new JLabel(), "horizontalAlignment", -1)._STATE("B")._MAIN().start();
		RegionManager region = m.getCurrentRegion();
		// JLabel rejects -1 as a horizontal alignment, so applying B's requirement throws; the
		// switch to A below still succeeds.
		assertThrows(Exception.class, () -> region.setState("B"));
		Exception unknown = assertThrows(Exception.class, () -> region.setState("nowhere"));
		// The message names the missing state qualified by its region, as region::state.
		assertTrue(unknown.getMessage().contains("m::nowhere"));
		region.setState("A");
		assertEquals("A", region.getState());
		String message = "Enclosing on_() _on() calls are required to use this function";
		assertEquals(message, assertThrows(NullPointerException.class, () -> m.set("A")).getMessage());
		assertEquals(message, assertThrows(NullPointerException.class, () -> m.set("m", "A")).getMessage());
		assertEquals(message, assertThrows(NullPointerException.class, () -> m.reset()).getMessage());
	}
}
