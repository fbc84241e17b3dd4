/*
 * Tests the easymenu2 applet by building a page and menu file in a temporary folder and hosting it
 * through AppletViewer. Each test calls init and then run on the test thread itself, so the menu
 * has loaded before anything is checked. Painting renders the 200x200 applet into an image through
 * update. hover and click feed mouseMove and mouseDown. The overridden host methods record into
 * opened and status, which JUnit resets for every test along with the folder.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Drives the applet through the stand-in host as a page does; run under Xvfb. */
public class easymenu2Test {
   // Root: Products (children Chairs, Tables; Tables has Oak), Contact, then the info item.
   static final String MENU = "0 1 0 \"Products\" \"products.htm\"\n"
         + "1 11 1 \"Chairs\" \"chairs.htm\"\n"
         + "1 12 0 \"Tables\" \"\"\n"
         + "12 121 2 \"Oak\" \"oak.htm\"\n"
         + "0 2 4 \"Contact\" \"contact.htm\"\n";
   /**
    * h_item 20 gives rows at y 0, 20 and 40, so test points at y 10, 30 and 50 hit the first,
    * second and third item.
    */
   static final String H20 = "<param name=fmenu value=menu.txt><param name=h_item value=20>";
   /**
    * getRGB on a TYPE_INT_RGB image reports alpha 255, as Color.getRGB does, so these compare
    * directly.
    */
   static final int WHITE = Color.white.getRGB(), GRAY = Color.lightGray.getRGB();

   @Rule public TemporaryFolder tmp = new TemporaryFolder();
   /**
    * Holds one "target url" string per showDocument call, in call order.
    */
   final List<String> opened = new ArrayList<>();
   String status;
   easymenu2 applet;
   Path dir;

   /** Hosts the applet on a 200x200 page of its own with these params and this menu file. */
   AppletViewer host(String folder, String params, String menu) throws Exception {
      // Kept so page() can build the absolute URLs that links resolve to.
      dir = tmp.newFolder(folder).toPath();
      // The GIFs are copied so image names in a menu line resolve against the page folder, which
      // the host uses as code base.
      for (String gif : new String[] {"back.gif", "noenf.gif", "porte.gif", "download.gif"})
         Files.copy(Paths.get("site", gif), dir.resolve(gif));
      Files.writeString(dir.resolve("menu.txt"), menu);
      // The 200x200 applet size matches the image that paint() draws into.
      Files.writeString(dir.resolve("index.html"),
            "<applet code=\"easymenu2\" width=200 height=200>" + params + "</applet>");
      return host(dir.resolve("index.html").toFile());
   }

   AppletViewer host(File page) throws Exception {
      AppletViewer host = new AppletViewer(page) {
         public void showDocument(URL url, String target) { opened.add(target + " " + url); }
         public void showStatus(String msg) { status = msg; }
      };
      // The host constructor only creates the applet and sets its stub, so tests drive init, run,
      // start and stop themselves.
      applet = (easymenu2) host.applet;
      return host;
   }

   BufferedImage load(String params, String menu) throws Exception {
      host("page", params, menu);
      applet.init();
      // run() on the test thread instead of start() means loading is over when load returns.
      applet.run();
      return paint();
   }

   BufferedImage paint() {
      BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
      Graphics g = image.getGraphics();
      g.setClip(0, 0, 200, 200);
      applet.update(g);
      return image;
   }

   BufferedImage hover(int x, int y) {
      // The Event argument is null; only x and y are passed.
      applet.mouseMove(null, x, y);
      return paint();
   }

   void click(int x, int y) {
      // Hovering first puts the pointer on the item before the press, as a real pointer would.
      hover(x, y);
      applet.mouseDown(null, x, y);
      // Repaints so later hovers and pixel checks see the level the click produced.
      paint();
   }

   String page(String name) throws Exception {
      return dir.resolve(name).toUri().toURL().toString();
   }

   @Test
   public void sitePageLoadsItsMenuAndLinksResolveAgainstTheCodeBase() throws Exception {
      host(new File("site/index.html"));
      applet.init();
      applet.run();
      paint();
      click(10, 10);
      // No target param is given, so the link opens in _top.
      assertEquals(List.of("_top " + new File("site/products.htm").toURI().toURL()), opened);
   }

   @Test
   public void loadAddsTheInfoItemAfterTheMenu() throws Exception {
      load(H20, MENU);
      // The menu has two root items, so the third row at y 50 can only be the appended info item.
      hover(10, 50);
      assertEquals("http://www.site.example/adupont/java/easyme2a.htm", status);
   }

   @Test
   public void aFullMenuFileStillGetsTheInfoItemAndOpensItsSubmenus() throws Exception {
      // One root plus 99 children makes a 100-line file; with a single root item, the info item
      // falls in row two at y 30.
      load(H20, "0 1 0 \"Products\" \"\"\n" + "1 11 0 \"Chairs\" \"chairs.htm\"\n".repeat(99));
      hover(10, 30);
      assertEquals("http://www.site.example/adupont/java/easyme2a.htm", status);
      click(10, 10);
      hover(10, 10);
      assertEquals("chairs.htm", status);
   }

   @Test
   public void aLineWithABadLinkIsSkippedWholeAndAReadErrorEndsReading() throws Exception {
      // The bad-link line, extra image name included, is dropped, so Products is still the first
      // row.
      load(H20, "0 4 0 \"Mail\" \"foo:bar\" \"download.gif\"\n" + MENU);
      hover(10, 10);
      assertEquals("products.htm", status);
      StreamTokenizer st = new StreamTokenizer(new Reader() {
         public int read(char[] b, int off, int len) throws IOException { throw new IOException(); }
         public void close() {}
      });
      // A reader that always fails makes ReadFromStream return false with the tokenizer left at
      // TT_EOF.
      assertFalse(new ItemMenu().ReadFromStream(st, null));
      assertEquals(StreamTokenizer.TT_EOF, st.ttype);
   }

   @Test
   public void codeBaseEndingInAdupontGetsNoInfoItem() throws Exception {
      host("adupont", H20, MENU);
      applet.init();
      applet.run();
      paint();
      // Row three stays white, and no status is set, because no info item is drawn there.
      assertEquals(WHITE, hover(10, 50).getRGB(5, 50));
      assertNull(status);
   }

   @Test
   public void drawsTheCurrentLevelAsRaisedBoxesFillingTheAreaAboveTheStatusBar() throws Exception {
      BufferedImage image = load("<param name=fmenu value=menu.txt>", MENU);
      // 200 minus 31 is 169, and 169 / 3 = 56, so the rows start at y 0, 56 and 112. Each has a
      // white top-left edge, a gray inside and a dark gray right edge.
      int hitem = 169 / 3; // three root items share all but the 31 pixel status bar
      for (int i = 0; i < 3; i++) {
         assertEquals(WHITE, image.getRGB(0, i * hitem));
         assertEquals(GRAY, image.getRGB(5, i * hitem + 5));
         assertEquals(Color.darkGray.getRGB(), image.getRGB(198, i * hitem + 5));
      }
      assertEquals(Color.black.getRGB(), image.getRGB(100, 168));
      assertEquals(WHITE, image.getRGB(100, 180)); // no child item is drawn in the status bar
   }

   @Test
   public void hoverHighlightsInColSelShowsTheLinkAndFlagsUntilThePointerLeaves() throws Exception {
      // 16711680 is 0xFF0000, pure red.
      load(H20 + "<param name=col_sel value=16711680>", MENU);
      BufferedImage image = hover(10, 30);
      assertEquals(Color.red.getRGB(), image.getRGB(5, 30));
      assertEquals("contact.htm", status);
      // The status bar shows a mark at x 10 for Contact's flag 4 and nothing at x 40.
      assertNotEquals(WHITE, image.getRGB(10, 180)); // etat 4: the download flag
      assertEquals(WHITE, image.getRGB(40, 180)); // and no other
      applet.mouseExit(null, 0, 0);
      assertEquals(GRAY, paint().getRGB(5, 30));
   }

   @Test
   public void pointerOverTheStatusBarSelectsNothing() throws Exception {
      // With 60-pixel rows, the third spans y 120 to 180, but y 175 lies below 169, so no row is
      // highlighted.
      load("<param name=fmenu value=menu.txt><param name=h_item value=60>", MENU);
      // the third box reaches 180, below the status bar's top at 169
      assertEquals(GRAY, hover(10, 175).getRGB(5, 125));
      assertNull(status);
   }

   @Test
   public void clickOpensTheLinkInTheTarget() throws Exception {
      load(H20 + "<param name=target value=main>", MENU);
      // y 100 is past the three 20-pixel rows, so this first click opens nothing.
      click(10, 100);
      click(10, 30);
      assertEquals(List.of("main " + page("contact.htm")), opened);
   }

   @Test
   public void clickDescendsIntoChildrenAndBackItemsReturn() throws Exception {
      load(H20 + "<param name=top value=home.htm>", MENU);
      click(10, 10); // Products: Chairs, Tables, Back Home
      hover(10, 10);
      assertEquals("chairs.htm", status);
      click(10, 30); // Tables: Oak, Back Home, Back Products
      hover(10, 10);
      assertEquals("oak.htm", status);
      click(10, 50); // Back Products
      hover(10, 30);
      // An empty status shows Tables, now back in row two, has an empty link.
      assertEquals("", status); // Tables has no link
      click(10, 50); // Back Home also opens top
      hover(10, 30);
      assertEquals("contact.htm", status);
      // Tables and Back Products opened nothing; Back Home opened the top page.
      assertEquals(List.of("_top " + page("products.htm"), "_top " + page("home.htm")), opened);
   }

   @Test
   public void leafInASubmenuOnlyOpensItsLink() throws Exception {
      load(H20, MENU);
      click(10, 10); // Products
      click(10, 10); // Chairs has no children
      // Cleared so the next check proves this hover set it.
      status = null;
      hover(10, 10);
      assertEquals("chairs.htm", status);
      assertEquals(List.of("_top " + page("products.htm"), "_top " + page("chairs.htm")), opened);
   }

   @Test
   public void paintingWhileTheMenuLoadsDrawsNoItem() throws Exception {
      host("loading", "<param name=fmenu value=menu.txt>", MENU);
      applet.init();
      applet.mouseMove(null, 10, 10);
      // A new BufferedImage is black, so a black pixel means nothing was drawn before the menu
      // loaded.
      assertEquals(Color.black.getRGB(), paint().getRGB(5, 5)); // untouched
      applet.run();
      assertEquals(GRAY, paint().getRGB(5, 5));
   }

   @Test
   public void withoutFmenuNothingIsLoaded() throws Exception {
      // With no fmenu param, no rows exist to click.
      load("", MENU);
      click(10, 10);
      assertNull(status);
      assertEquals(List.of(), opened);
   }

   @Test(timeout = 20000)
   public void stopEndsTheAppletThread() throws Exception {
      // Port 0 takes a free loopback port; the socket never accepts, so the image request never
      // gets an answer.
      try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
         // an image that never arrives keeps run() waiting in the MediaTracker
         host("stop", "<param name=fmenu value=menu.txt>",
               "0 1 0 \"Slow\" \"\" \"http://127.0.0.1:" + silent.getLocalPort() + "/slow.gif\"\n");
         applet.init();
         applet.start();
         Thread loader = null;
         // Polls every thread's stack for a waitForAll frame to find the thread that start
         // created.
         while (loader == null) {
            Thread.sleep(20);
            for (var thread : Thread.getAllStackTraces().entrySet())
               for (StackTraceElement e : thread.getValue())
                  if (e.getMethodName().equals("waitForAll")) loader = thread.getKey();
         }
         // stop must end that thread within the 5-second join; the 20-second timeout bounds the
         // polling as well.
         applet.stop();
         loader.join(5000);
         assertFalse(loader.isAlive());
      }
   }
}
