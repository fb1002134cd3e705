/*
 * Runs each job of the library through the SolraTo builder. Each test builds a machine, usually
 * starts it, and switches states by setState or by clicking buttons. It then checks that the
 * labels, logs, fields and listeners that the states' requirements changed were set while the
 * state was active and put back when it was left. Bean gives ReqField a private field with public
 * accessors.
 */
package solrato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseListener;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JLabel;

import org.junit.Test;

/**
 * One test for each job of the library, through SolraTo as a caller joins it.
 */
public class SolraToTest {

	/**
	 * A bean with a declared field and its accessors, for ReqField.
	 */
	public static class Bean {
		/**
		 * "old" is the value that restore must write back in requirementsAddedToAState.
		 */
		private String name = "old";

		public String getName() {
			return this.name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	@Test
	public void startEntersRootThenInitialState() throws Exception {
		JLabel root = new JLabel(), label = new JLabel();
		// The long method names build the same machine as the short ones. new String("A") shows
		// that a closing name is matched by equality, not by identity.
		SolraTo m = SolraTo.beginMainRegion("m")
				.req(root, "text", "root")
				.beginState("A").req(label, "text", "A").endState(new String("A"))
				.initial("A")
				.endMainRegion().start();
		// Starting applies the root's requirement first and then enters the initial state A.
		assertEquals("A", m.getCurrentRegion().getState());
		assertEquals("root", root.getText());
		assertEquals("A", label.getText());
	}

	@Test
	public void regionsWithNamedRootsStartInTheirRoot() throws Exception {
		// The second argument to MAIN_ names the root "top". With no initial state, the region
		// stays in its root.
		SolraTo m = SolraTo.MAIN_("m", "top").STATE_("X")._STATE("X")._MAIN().start();
		assertEquals("top", m.getCurrentRegion().getState());
		SolraTo n = SolraTo.MAIN_("n")
				.STATE_("B")
					.REGION_("sub", "subtop").STATE_("Y")._STATE("Y")._REGION("sub", "subtop")
				._STATE("B")
				._MAIN().start();
		// Entering B activates the subregion, which begins in its named root "subtop".
		n.getRegion("n").setState("B");
		assertEquals("subtop", n.getRegion("sub").getState());
	}

	@Test
	public void switchAppliesOuterFirstRestoresInnerFirstAndKeepsCommonAncestor() throws Exception {
		JLabel label = new JLabel("none");
		StringBuilder log = new StringBuilder();
		SolraTo m = SolraTo.MAIN_("m")
				.STATE_("A").req(label, "text", "A")
					.STATE_("A1").req(label, "text", "A1")._STATE("A1")
					.STATE_("A2")._STATE("A2")
				._STATE("A")
				._MAIN().start();
		RegionManager region = m.getCurrentRegion();
		// This requirement is added after start. The log below proves that A, the common ancestor
		// of A1 and A2, is not applied again on the switch.
		region.getStateByName("A").addRequirement(new ReqMethod(log, "append", String.class, "a"));
		region.setState("A1");
		assertEquals("A1", label.getText());
		region.setState("A2");
		// Leaving A1 writes back "A", the value A1 read when it was applied.
		assertEquals("A", label.getText());
		assertEquals("a", log.toString());
		region.setState("A1");
		// reset unwinds A1 and then A, back to the text the label had before A.
		region.reset();
		assertEquals("none", label.getText());
	}

	@Test
	public void reqHoldsPropertyWhileStateIsActive() throws Exception {
		JLabel a = new JLabel("a0"), b = new JLabel("b0"), c = new JLabel("c0");
		SolraTo m = SolraTo.MAIN_("m")
				.STATE_("A")
					.req(a, "text", "A")
					.on_(b, c).req("text", "A")._on()
				._STATE("A")
				._MAIN().start();
		m.getCurrentRegion().setState("A");
		// on_(b, c).req places the same requirement on each listed target.
		assertEquals("A" + "A" + "A", a.getText() + b.getText() + c.getText());
		m.getCurrentRegion().setState("root");
		assertEquals("a0" + "b0" + "c0", a.getText() + b.getText() + c.getText());
	}

	@Test
	public void buttonsSwitchStatesAndGetTheirListenersBack() throws Exception {
		JButton toA = new JButton(), toB = new JButton(), back = new JButton(), also = new JButton();
		int[] own = { 0 };
		toB.addActionListener(e -> own[0]++);
		// set(button, "m", "A") names the region explicitly. on_(also).set does the same for a
		// group of buttons.
		SolraTo m = SolraTo.MAIN_("m")
				.set(toA, "m", "A")
				.on_(also).set("m", "B")._on()
				.STATE_("A").set(toB, "B")._STATE("A")
				.STATE_("B").reset(back)._STATE("B")
				._MAIN().start();
		RegionManager region = m.getCurrentRegion();
		toA.doClick(0);
		assertEquals("A", region.getState());
		toB.doClick(0);
		assertEquals("B", region.getState());
		back.doClick(0);
		assertEquals("root", region.getState());
		// B was left, so the B button no longer switches anything. own is 1 because the button's
		// own listener was held off during the click in A and ran only on this click in root.
		toB.doClick(0);
		assertEquals("root", region.getState());
		assertEquals(1, own[0]);
		also.doClick(0);
		assertEquals("B", region.getState());
	}

	@Test
	public void metRunsTheCallInsteadOfTheButtonsListeners() throws Exception {
		JButton button = new JButton();
		int[] own = { 0 };
		button.addActionListener(e -> own[0]++);
		StringBuilder log = new StringBuilder();
		SolraTo m = SolraTo.MAIN_("m")
				.STATE_("A").met(button, log, "append", "x")._STATE("A")
				.initial("A")._MAIN().start();
		// While A is active, the click runs log.append("x") and not the button's own listener.
		// After reset, only the own listener runs.
		button.doClick(0);
		assertEquals("x", log.toString());
		assertEquals(0, own[0]);
		m.getCurrentRegion().reset();
		button.doClick(0);
		assertEquals("x", log.toString());
		assertEquals(1, own[0]);
		assertFalse(new Callback().isImplemented());
	}

	@Test
	public void lisReplacesListenersOfThatType() throws Exception {
		JButton button = new JButton();
		MouseListener[] own = button.getMouseListeners();
		MouseListener mine = new MouseAdapter() {
		};
		SolraTo m = SolraTo.MAIN_("m")
				.STATE_("A").lis(button, MouseListener.class, mine)._STATE("A")
				.initial("A")._MAIN().start();
		// lis leaves only mine among the button's mouse listeners. Reset brings back the original
		// array.
		assertArrayEquals(new MouseListener[] { mine }, button.getMouseListeners());
		m.getCurrentRegion().reset();
		assertArrayEquals(own, button.getMouseListeners());
	}

	@Test
	public void subregionFollowsItsParentState() throws Exception {
		JLabel label = new JLabel("none");
		SolraTo m = SolraTo.MAIN_("m")
				.STATE_("A")._STATE("A")
				.STATE_("B")
					.REGION_("sub")
						.STATE_("X").req(label, "text", "X")._STATE("X")
						.STATE_("Y")._STATE("Y")
						.initial("X")
					._REGION(new String("sub"))
				._STATE("B")
				.initial("A")._MAIN().start();
		RegionManager main = m.getRegion("m"), sub = m.getRegion("sub");
		// The subregion stays inactive (0) until its parent state B is entered, and it becomes
		// inactive again when B is left.
		assertEquals(0, sub.getActiveStatus());
		main.setState("B");
		assertEquals("X", sub.getState());
		assertEquals("X", label.getText());
		main.setState("A");
		assertEquals(0, sub.getActiveStatus());
		assertEquals("none", label.getText());
		// Switching inside the subregion leaves the main region in B.
		sub.setState("Y");
		assertEquals("B", main.getState());
		assertEquals("Y", sub.getState());
	}

	@Test
	public void regionsByHand() throws Exception {
		SolraTo m = SolraTo.MAIN_("m")
				.STATE_("A")._STATE("A")
				.REGION_("sub")._REGION("sub")
				.initial("A")._MAIN();
		Set<String> names = new HashSet<String>();
		// The iterator visits both regions, the main one and "sub".
		for (SolraTo.RegionManagerIterator i = m.newRegionManagerIterator(); i.hasNext();)
			names.add(i.next().getName());
		assertEquals(Set.of("m", "sub"), names);
		RegionManager region = m.getRegion("m");
		assertEquals(region, m.getCurrentRegion());
		// Before start, the main region reports status 0.
		assertEquals(0, region.getActiveStatus());
		// Activating the root also activates "sub", which was declared directly under the root.
		region.setActiveState("root");
		assertEquals(1, m.getRegion("sub").getActiveStatus());
		region.setState(region.getStateByName("A"));
		assertEquals("A", region.getState());
		region.reset();
		assertEquals("root", region.getState());
		// Status 0 deactivates the main region and its subregion. Setting 1 again enters the
		// initial state A.
		region.setActiveStatus(0);
		assertEquals(0, region.getActiveStatus());
		assertEquals(0, m.getRegion("sub").getActiveStatus());
		region.setActiveStatus(1);
		assertEquals("A", region.getState());
	}

	@Test
	public void requirementsAddedToAState() throws Exception {
		Bean bean = new Bean();
		StringBuilder log = new StringBuilder();
		SolraTo m = SolraTo.MAIN_("m").STATE_("A")._STATE("A")._MAIN().start();
		RegionManager region = m.getCurrentRegion();
		State a = region.getStateByName("A");
		// ReqMethod appends "in" only when applied: reset leaves the log unchanged. ReqField
		// writes "new", then restores "old".
		a.addRequirement(new ReqMethod(log, "append", String.class, "in"));
		a.addRequirement(new ReqField(bean, "name", "new"));
		region.setState("A");
		assertEquals("in", log.toString());
		assertEquals("new", bean.getName());
		region.reset();
		assertEquals("in", log.toString());
		assertEquals("old", bean.getName());
	}
}
