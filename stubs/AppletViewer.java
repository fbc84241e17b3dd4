/*
 * Stand-in for the applet's host, a browser's Java plug-in, which nothing serves for this JDK.
 * It reads the <applet> tag of a page, creates the applet in a Frame with the page's folder as
 * code base and document base, and prints what the browser would do: the page that showDocument
 * opens, with its target, and the status line that showStatus sets.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppletViewer implements AppletStub, AppletContext {
   private static final Pattern ATTRIBUTE =
         Pattern.compile("(\\w+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");

   public final Applet applet;
   private final URL base;
   private final Map<String, String> params = new HashMap<>();
   private final Dimension size;
   private String status;

   public AppletViewer(File page) throws Exception {
      String html = Files.readString(page.toPath());
      base = page.getAbsoluteFile().getParentFile().toURI().toURL();
      Matcher tag = Pattern.compile("<applet\\b([^>]*)>(.*?)</applet>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(html);
      if (!tag.find()) throw new IllegalArgumentException("no <applet> tag in " + page);
      Map<String, String> attributes = attributes(tag.group(1));
      Matcher param = Pattern.compile("<param\\b([^>]*)>", Pattern.CASE_INSENSITIVE).matcher(tag.group(2));
      while (param.find()) {
         Map<String, String> p = attributes(param.group(1));
         params.put(p.get("name").toLowerCase(), p.get("value"));
      }
      size = new Dimension(Integer.parseInt(attributes.get("width")), Integer.parseInt(attributes.get("height")));
      String code = attributes.get("code").replaceFirst("\\.class$", "");
      applet = (Applet) Class.forName(code).getDeclaredConstructor().newInstance();
      applet.setStub(this);
      applet.setSize(size);
   }

   private static Map<String, String> attributes(String text) {
      Map<String, String> attributes = new HashMap<>();
      Matcher a = ATTRIBUTE.matcher(text);
      while (a.find()) {
         String value = a.group(2) != null ? a.group(2) : a.group(3) != null ? a.group(3) : a.group(4);
         attributes.put(a.group(1).toLowerCase(), value);
      }
      return attributes;
   }

   /** Shows the applet in a window as the browser would, and stops it when the window closes. */
   public void show() {
      Frame frame = new Frame(applet.getClass().getName());
      applet.setPreferredSize(size);
      frame.add(applet);
      frame.pack();
      frame.addWindowListener(new WindowAdapter() {
         public void windowClosing(WindowEvent e) {
            applet.stop();
            applet.destroy();
            System.exit(0);
         }
      });
      applet.init();
      frame.setVisible(true);
      System.out.println(applet.getAppletInfo());
      applet.start();
   }

   public static void main(String[] args) throws Exception {
      if (args.length != 1) {
         System.err.println("usage: AppletViewer page.html");
         System.exit(2);
      }
      new AppletViewer(new File(args[0])).show();
   }

   // AppletStub
   public boolean isActive() { return true; }
   public URL getDocumentBase() { return base; }
   public URL getCodeBase() { return base; }
   public String getParameter(String name) { return params.get(name.toLowerCase()); }
   public AppletContext getAppletContext() { return this; }
   public void appletResize(int width, int height) { applet.setSize(width, height); }

   // AppletContext
   public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }

   public void showDocument(URL url) { showDocument(url, "_self"); }

   public void showDocument(URL url, String target) {
      System.out.println("showDocument: " + url + " in " + target);
   }

   public void showStatus(String msg) {
      if (!Objects.equals(msg, status)) System.out.println("status: " + msg);
      status = msg;
   }

   // Not used by the applet: this host has no sound, other applets or streams.
   public AudioClip getAudioClip(URL url) { return null; }
   /**
    * Always null whatever the name, whereas a browser returns the applet of that name on the page.
    */
   public Applet getApplet(String name) { return null; }
   public Enumeration<Applet> getApplets() { return Collections.enumeration(Collections.singleton(applet)); }
   public void setStream(String key, InputStream stream) { }
   public InputStream getStream(String key) { return null; }
   public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
