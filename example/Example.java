package example;

import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;

import solrato.SolraTo;

/**
 * A window whose labels and buttons are driven by a SolraTo machine: A and B switch the main
 * region, and while B is active its subregion "detail" is switched by B1 and B2.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		JLabel label = new JLabel(), detail = new JLabel();
		JButton a = new JButton("A"), b = new JButton("B");
		JButton b1 = new JButton("B1"), b2 = new JButton("B2");

		SolraTo.MAIN_("main")
			.set(a, "A").set(b, "B")
			.on_(b1, b2).req("enabled", false)._on()
			.STATE_("A")
				.req(label, "text", "state A")
			._STATE("A")
			.STATE_("B")
				.req(label, "text", "state B")
				.on_(b1, b2).req("enabled", true)._on()
				.REGION_("detail")
					.set(b1, "B1").set(b2, "B2")
					.STATE_("B1").req(detail, "text", "detail B1")._STATE("B1")
					.STATE_("B2").req(detail, "text", "detail B2")._STATE("B2")
					.initial("B1")
				._REGION("detail")
			._STATE("B")
			.initial("A")
			._MAIN().start();

		JFrame frame = new JFrame("solrato example");
		frame.setLayout(new GridLayout(3, 2));
		frame.add(label);
		frame.add(detail);
		frame.add(a);
		frame.add(b);
		frame.add(b1);
		frame.add(b2);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setSize(320, 120);
		frame.setVisible(true);
	}
}
