/*
 * Stand-in for the browser or applet viewer that hosts the applets. No package serves an applet
 * host that runs on this JDK, so this plain host does that part and no more: it creates the
 * applet, hands it its stub and context, calls init(), shows it at the applet tag's size, calls
 * start(), and on closing calls stop() and destroy().
 *
 * Run: java -cp target/classes AppletHost <class> <width> <height>
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;

@SuppressWarnings("deprecation")
public class AppletHost implements AppletStub, AppletContext
{
	private final Applet applet;
	private final URL codeBase;
	
	AppletHost(Applet applet) throws java.net.MalformedURLException
	{
		this.applet = applet;
		// The code base is the folder the applet's class was loaded from.
		codeBase = new URL(applet.getClass().getResource(applet.getClass().getSimpleName() + ".class"), ".");
	}
	
	//Method to create the applet of the given class, set up the way a host does it.
	//Pre:the class is an Applet with a public no-argument constructor.
	//Post:the applet has its stub and the given size; init() and start() have not been called.
	public static Applet create(String className, int width, int height) throws Exception
	{
		Applet applet = (Applet) Class.forName(className).getDeclaredConstructor().newInstance();
		applet.setStub(new AppletHost(applet));
		applet.setSize(width, height);
		return applet;
	}
	
	public static void main(String[] args) throws Exception
	{
		int width = Integer.parseInt(args[1]);
		int height = Integer.parseInt(args[2]);
		final Applet applet = create(args[0], width, height);
		applet.init();
		final Frame frame = new Frame(args[0]);
		frame.add(applet);
		frame.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				applet.stop();
				applet.destroy();
				frame.dispose();
				System.exit(0);
			}
		});
		frame.pack();
		frame.setSize(width + frame.getInsets().left + frame.getInsets().right,
				height + frame.getInsets().top + frame.getInsets().bottom);
		applet.setSize(width, height);
		frame.setVisible(true);
		// Keys go to the applet, as in a browser once the applet is clicked.
		applet.requestFocus();
		applet.start();
	}
	
	// AppletStub
	public boolean isActive() { return true; }
	/**
	 * The document base is the code base here, whereas a browser gives the page's own URL.
	 */
	public URL getDocumentBase() { return codeBase; }
	public URL getCodeBase() { return codeBase; }
	/**
	 * Every name gives null here, whereas a browser returns the applet tag's param values.
	 */
	public String getParameter(String name) { return null; }
	public AppletContext getAppletContext() { return this; }
	public void appletResize(int width, int height) { applet.setSize(width, height); }
	
	// AppletContext
	public AudioClip getAudioClip(URL url) { return Applet.newAudioClip(url); }
	public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
	public Applet getApplet(String name) { return null; }
	public Enumeration<Applet> getApplets() { return Collections.enumeration(Collections.singletonList(applet)); }
	public void showDocument(URL url) {}
	public void showDocument(URL url, String target) {}
	public void showStatus(String status) {}
	public void setStream(String key, InputStream stream) {}
	public InputStream getStream(String key) { return null; }
	public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
