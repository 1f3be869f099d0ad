/*
 * Builds and shows a small Swing window with a type label, a content label and a close button. The
 * window is disposed either when the button is pressed or when a timer fires ten seconds later,
 * whichever comes first. Each showMessage call creates its own window and timer, so nothing is
 * shared between calls.
 */
package cn.com.sellato.net;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.TimerTask;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

public class MacOSMessageDialog {

	private String type;

	private String content;

	public MacOSMessageDialog(String type, String content) {
		this.type = type;
		this.content = content;
	}

	public void showMessage() {
		final JFrame frame = new JFrame("Viewpower Message");
		frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		JButton button = new JButton("close");
		JPanel pan = new JPanel();
		JLabel typeLabel = new JLabel(type);
		JLabel contentLabel = new JLabel(content);
		pan.setLayout(new FlowLayout());
		pan.add(typeLabel);
		pan.add(contentLabel);
		pan.add(button);

		ActionListener listner = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				frame.dispose();
			}
		};
		button.addActionListener(listner);
		frame.add(pan);
		frame.setSize(300, 150);
		frame.setLocation(0, 0);
		frame.setVisible(true);

		// 10秒后自动关闭
		java.util.Timer t = new java.util.Timer();
		// If the button has already closed the window, this second dispose call does no further
		// work; new Timer() starts a non-daemon thread that runs the task once.
		t.schedule(new TimerTask() {
			public void run() {
				frame.dispose();
			}
		}, 10000);
	}
}
