import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * The device: a 360 x 360 desktop window. main opens it and runs the frame loop on the event
 * thread; every 50 ms GameBase.instance paints one frame into the off-screen buffer, which the
 * panel shows. Keys and mouse presses go to the game as the phone codes of the DESIGN table.
 * graphics() works without a window, so tests drive the same calls headless.
 */
public final class Platform {
	private static BufferedImage buffer;
	private static Graphics graphics;
	private static Screen panel;
	private static JFrame window;
	private static Timer timer;
	static boolean exited;

	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				open();
			}
		});
	}

	private static void open() {
		GameBase.screenWidth = 360;
		GameBase.screenHeight = 360;
		new MainMenuScreen();
		MainMenuScreen.initHoverCodes();
		panel = new Screen();
		panel.setPreferredSize(new Dimension(GameBase.screenWidth, GameBase.screenHeight));
		panel.setFocusable(true);
		panel.setFocusTraversalKeysEnabled(false);
		panel.addKeyListener(panel);
		panel.addMouseListener(panel);
		window = new JFrame("Racing");
		window.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		window.setResizable(false);
		window.add(panel);
		window.pack();
		window.setVisible(true);
		panel.requestFocusInWindow();
		timer = new Timer(50, panel);
		timer.start();
	}

	/**
	 * The Graphics of the off-screen buffer, made on first use at the screen size.
	 */
	public static final Graphics graphics() {
		if (graphics == null) {
			buffer = new BufferedImage(GameBase.screenWidth, GameBase.screenHeight, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = buffer.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			graphics = new Graphics(g);
		}
		return graphics;
	}

	/**
	 * The classpath resource name + ".png", or null where there is none. Group 0, the root, is
	 * the only group.
	 */
	public static final Image loadImage(int group, String name) {
		URL url = Platform.class.getResource(name.concat(".png"));
		try {
			return (url == null) ? null : new Image(ImageIO.read(url));
		} catch (IOException e) {
			return null;
		}
	}

	public static final void repaint() {
		if (panel != null) {
			panel.repaint();
		}
	}

	/**
	 * Stops the frame loop and closes the window; the JVM then ends by itself.
	 */
	public static final void exit() {
		exited = true;
		if (timer != null) {
			timer.stop();
			window.dispose();
		}
	}

	public static final long currentTime() {
		return System.currentTimeMillis();
	}

	/**
	 * The phone code of a desktop key: digits 1..10, F1 14, F2 and Escape 15, Enter and Space 16,
	 * arrows 17..20; 0 for any other key.
	 */
	static int keyCode(int key) {
		if (key >= KeyEvent.VK_0 && key <= KeyEvent.VK_9) {
			return key - KeyEvent.VK_0 + 1;
		}
		switch (key) {
			case KeyEvent.VK_F1: return 14;
			case KeyEvent.VK_F2:
			case KeyEvent.VK_ESCAPE: return 15;
			case KeyEvent.VK_ENTER:
			case KeyEvent.VK_SPACE: return 16;
			case KeyEvent.VK_UP: return 17;
			case KeyEvent.VK_DOWN: return 18;
			case KeyEvent.VK_LEFT: return 19;
			case KeyEvent.VK_RIGHT: return 20;
			default: return 0;
		}
	}

	/**
	 * The panel that shows the buffer and passes keys, mouse presses and the timer's ticks on.
	 */
	private static final class Screen extends JPanel implements ActionListener, KeyListener, MouseListener {
		protected void paintComponent(java.awt.Graphics g) {
			g.drawImage(buffer, 0, 0, null);
		}

		public void actionPerformed(ActionEvent e) {
			GameBase.instance.nextFrame();
		}

		public void keyPressed(KeyEvent e) {
			int code = keyCode(e.getKeyCode());
			if (code != 0) {
				GameBase.instance.pressKey(code);
			}
		}

		public void keyReleased(KeyEvent e) {
			int code = keyCode(e.getKeyCode());
			if (code != 0) {
				GameBase.instance.releaseKey(code);
			}
		}

		public void keyTyped(KeyEvent e) {
		}

		public void mousePressed(MouseEvent e) {
			GameBase.instance.pointerPressed(e.getX(), e.getY());
		}

		public void mouseReleased(MouseEvent e) {
			GameBase.instance.pointerReleased(e.getX(), e.getY());
		}

		public void mouseClicked(MouseEvent e) {
		}

		public void mouseEntered(MouseEvent e) {
		}

		public void mouseExited(MouseEvent e) {
		}
	}
}
