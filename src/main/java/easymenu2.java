/*
 * Applet that shows a drill-down menu read from a text file named by the fmenu parameter: init
 * reads colours and options, start launches a thread whose run parses the file into ItemMenu
 * entries, queues their images and advances phase from 0 to 2 as loading finishes. TabItem holds
 * the file's items in slots below nitem and, from nitem up to nitemtot, a stack of back items;
 * actpapa is the id of the menu level on screen. Mouse moves pick the highlighted item, and a
 * click follows any link and then either pushes a back item (AddProfondeur) or pops to one
 * (SuppProfondeur), after which update redraws the visible items and the status icons.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.io.InputStream;
import java.io.StreamTokenizer;
import java.net.URL;
import java.util.Arrays;

public class easymenu2 extends Applet implements Runnable{

private Thread m_thread;

   private ItemMenu[] TabItem;
   private int     nitem,maximitem=100;
   private int     actitem=-1;

   private int     hitem;
   private int     litem;
   private int     actpapa;
   private int     nactitem;
   private int     hitemdef;
   private int     ystatus;
   private boolean first=true;
   private Image[] TabImage;
   private int[]   TabIdImage;
   private int     nimage,maximage=16;
   private int     hstatus=30;
   private int     nitemtot;
   private int     nitemcst;
   private String  starget;
   private String  sbackmsg;
   private URL     top;
   private Color CouleurSel;
   private Color CouleurNonSel;
   private int phase;
   MediaTracker tracker;
   Image ImgBack;

   /**
    * Returns the index of the first item, file or back, whose id matches; with no match it returns
    * 0, the first item's slot.
    */
   int IItemdeID(int id)
      {
      int i=0;
      for ( i=0;i< nitemtot ;i++)
            {
            if (TabItem[i].id==id)return i;
            }
      return 0;
      }

   /**
    * Enters the level of the item at index id: pushes a back item at nitemtot whose own id records
    * that index and whose parent is -1 so it stays visible. Example: clicking file item A (index
    * 0, id 5) with no back items gives "Back to Home" at index nitem with id 0, and actpapa
    * becomes 5; clicking A's child B (index 1) then labels the next back item with A's text, found
    * through B's parent 5.
    */
   public void AddProfondeur(int id)
   {
   int i;
   if (nitemtot==TabItem.length)TabItem=Arrays.copyOf(TabItem,nitemtot+1);
   if (nitemtot==nitem)
         TabItem[nitemtot]=new ItemMenu(-1,id,sbackmsg+" Home","",0,false,"./back.gif");
   else
         {
         i=IItemdeID(TabItem[id].parent);
         TabItem[nitemtot]=new ItemMenu(-1,id,sbackmsg+" "+TabItem[i].item,"",0,false,"./back.gif");
         }
      TabItem[nitemtot].CouleurSel=CouleurSel;
      TabItem[nitemtot].CouleurNonSel=CouleurNonSel;
      TabItem[nitemtot++].iimage=ImgBack;
   actpapa=TabItem[id].id;
   }

   /**
    * Stops the loader thread and clears the reference so the next start creates a new one.
    */
   public void stop()
      {
      if(m_thread != null)
         {
         m_thread.stop();
         m_thread = null;
         }
      }



   public boolean mouseEnter (Event e,int sourisx,int sourisy)
      {
      repaint();
      return true;       }
   /**
    * Returns to the level before the back item at index id: the entered item's index is read from
    * the back item's id and that item's parent becomes actpapa, and setting nitemtot to id drops
    * this back item and all deeper ones. In the example, clicking the back item at nitem+1 sets
    * actpapa to 5 again. The first back item also opens the top page when one was given.
    */
   public void SuppProfondeur(int id)
   {
   if ((id==nitem)&&(top!=null))getAppletContext().showDocument (top,starget);
   actpapa=TabItem[TabItem[id].id].parent;
   nitemtot=id;
   }

   /**
    * Clearing the selection removes the highlight once the pointer leaves.
    */
   public boolean mouseExit (Event e,int sourisx,int sourisy)
      {
      actitem=-1;
      repaint();
      return true;
      }
   /**
    * Only the progress text is drawn until phase 2; then update draws the menu.
    */
   public void paint (Graphics g)
      {

	  switch(phase){
	    case 0: g.drawString("Loading menu...", 10,20);
	      break;
	    case 1: g.drawString("Loading images...", 10,20);
	      break;
	    case 2:
	      update(g);
	  }

      }

   /**
    * Queues a status icon tagged with a bit value that update matches against an item's etat; past
    * maximage icons the call does nothing.
    */
   public void AddImageTab(int id,String name)
      {
      if (nimage<maximage)
            {
            TabImage[nimage]=getImage(getCodeBase(),name);
            tracker.addImage(TabImage[nimage],0);
            TabIdImage[nimage++]=id;
         }
      }
   public synchronized void update (Graphics g)
      {
      int i=0,n=0,img=0;
      int x=0;
      // Until the menu and its images are loaded, AWT's own update: clear, then paint's progress text.
      if (phase<2){super.update(g);return;}
      // The drawing area is measured once; the status strip of hstatus pixels sits at the bottom,
      // starting at ystatus.
      if (first)
            {
            Rectangle rect=g.getClipRect();
            ystatus=rect.height-(hstatus+1);
            litem=rect.width;
            first=false;
        }
      if (hitemdef==-1)
            {
            // With no h_item parameter the item height is recomputed each paint so the visible
            // items fill the area.
            hitem=ystatus/nactitem;
            }
        // Clears from below the last visible item down through the status strip, then outlines
        // that strip.
        g.setColor(Color.white);
        g.fillRect(0,hitem*nactitem,litem,ystatus-hitem*nactitem+hstatus);
      g.setColor(Color.black);
        g.drawRect(0,ystatus-1,litem,hstatus+2);
      while (i<nitemtot)
         {
         boolean c;
         if (i==actitem)
            {
            c=true;
            if (TabItem[i].constant){showStatus(TabItem[i].surl);}
            }
         else c=false;
            // Visible items are those of the current level plus the always-shown ones, stacked one
            // per hitem in list order.
            if ((TabItem[i].parent==actpapa)||(TabItem[i].parent==-1))
            {
            TabItem[i].AfficheItem(g,this,0,n*hitem,litem,hitem,c);
            // Only the selected item shows icons, each one whose bit value is wholly set in etat;
            // for example etat 6 shows the icons tagged 2 and 4, 30 pixels apart.
            if (c)for (;img<nimage;img++)
               {
               if ((TabItem[i].etat&TabIdImage[img])==TabIdImage[img])
            g.drawImage(TabImage[img],x++*30+1,ystatus,30,hstatus,this);
               }
            n++;
            }
         i++;
         }
   }

   public void start()
   {
   if(m_thread == null)
      {
      m_thread = new Thread(this);
      m_thread.start();
      }

}

   /**
    * Picks the first visible item whose last drawn rectangle holds the point; the visibility test
    * matters because hidden items keep the rectangle from when they were last shown.
    */
   public void RetrouveItemMenu(int sourisx,int sourisy)
      {
      int i=0;
      actitem=-1;
      while ((i<nitemtot)&&(actitem==-1))
            {
            if (((TabItem[i].parent==actpapa)||(TabItem[i].parent==-1)||( TabItem[i].id==-1))&&(TabItem[i].Contient(sourisx,sourisy)))actitem=i;
            i++;
            }
   }
   /**
    * Counts the items shown at level papa together with those always shown (parent -1) or with id
    * -1.
    */
   public int CompteItemMenuDePapa(int papa)
      {
      int i=0;
      int n=0;
      while (i<nitemtot)
            {
            if ((TabItem[i].id==-1)||(TabItem[i].parent==papa)||(TabItem[i].parent==-1))n++;
            i++;
            }
      return n;
   }
   public String getAppletInfo()
      {
      return   new StringBuffer( ).append( "Name: easymenu 1.1\r\n" ).
    append( "Author: A Dupont\r\n" ).
         toString( );
      }


   public boolean  mouseDown(Event evt,int sourisx,int sourisy)
      {
   if (actitem==-1)return true;

         {
         int n;
         if (TabItem[actitem].burl)getAppletContext().showDocument (TabItem[actitem].gurl,starget);

         n=CompteItemMenuDePapa(TabItem[actitem].id);
         // A menu item navigates only when it has children beside the items always shown (nitemcst
         // from the file, nitemtot-nitem back items); a leaf only follows its link. A back item
         // always goes back.
         if ((!TabItem[actitem].constant)||(n>nitemcst+nitemtot-nitem))
                  {
                  if (TabItem[actitem].constant) AddProfondeur(actitem);
                  else SuppProfondeur(actitem);
                  // The visible count is recomputed after the level change, since update may
                  // derive hitem from it.
                  nactitem=CompteItemMenuDePapa(actpapa);
                  actitem=-1;
                  repaint();
            }
      }
   return true;
   }
   /**
    * Loads everything off the event thread; without an fmenu parameter it returns and the applet
    * stays at phase 0.
    */
   public void run ()
   {
   String PanelFile;
     if((PanelFile = getParameter ("fmenu")) == null) return;
   repaint();

      // Icons are tagged 1, 2 and 4 so etat can combine them as bits; every image shares tracker
      // id 0 so waitForAll waits for all of them.
      AddImageTab(1,"./noenf.gif");
      AddImageTab(2,"./porte.gif");
      AddImageTab(4,"./download.gif");
      ImgBack=getImage (getCodeBase(),"back.gif");
      tracker.addImage(ImgBack,0);


      try {
          URL PanelURL = new URL (getCodeBase(),PanelFile);
          InputStream    pin = PanelURL.openStream();
          StreamTokenizer st = new StreamTokenizer(pin);
          st.commentChar(';');
          st.quoteChar('"');
          st.eolIsSignificant(true);
          // Lines that fail to parse are not counted; nitem advances only on a complete line.
          // Reading stops after maximitem lines, which leaves the info item its slot.
          while ((st.ttype != StreamTokenizer.TT_EOF)&&(nitem<maximitem))
            {
            TabItem[nitem]=new ItemMenu();
            if (TabItem[nitem].ReadFromStream(st,getCodeBase()))
               {
               if ((TabItem[nitem].simage!="")&&(TabItem[nitem].simage!=null))
                  {
                  TabItem[nitem].iimage=getImage (getCodeBase(),TabItem[nitem].simage);
                  tracker.addImage(getImage (getCodeBase(),TabItem[nitem].simage),
                                     0);
                  }
               TabItem[nitem].CouleurSel=CouleurSel;
               TabItem[nitem++].CouleurNonSel=CouleurNonSel;
               }
            }
          pin.close();
          }
      catch (Exception e)
         {}

   // Unless the code base ends in a given directory, an info item is appended at level 0 in the
   // spare slot that init reserved beyond maximitem.
   if (!((getCodeBase().toString( )).endsWith("adupont/")))
      {
      TabItem[nitem]=new ItemMenu(0,100,"EasyMenu info",
                     "http://www.site.example/adupont/java/easyme2a.htm",2,true,"");
      TabItem[nitem].CouleurSel=CouleurSel;
      TabItem[nitem++].CouleurNonSel=CouleurNonSel;
      }
   actpapa=0;
   nitemtot=nitem;
      nactitem=CompteItemMenuDePapa(actpapa);
      // Phase 1 shows the image loading text; phase 2 is reached only if the wait is not
      // interrupted.
      phase++;
      repaint();
      try
        {
        tracker.waitForAll();
        phase++;
        }
      catch (InterruptedException e) {}

   // nitemcst counts the file items with parent -1, which mouseDown uses to tell whether an item
   // has children.
   for (int i=0;i<nitemtot;i++)if (TabItem[i].parent==-1) nitemcst++;
   if (hitemdef!=-1)hitem=hitemdef;

   repaint();
   }
   public void init()
      {
      // One slot more than maximitem leaves room for the info item.
      TabItem=new ItemMenu[maximitem+1];
      TabImage=new Image[maximage];
      TabIdImage=new int[maximage];
      tracker = new MediaTracker(this);
    // h_item fixes the item height; when it is absent hitemdef is -1 and update derives the
    // height. col_sel and col_base are read as decimal integers holding packed RGB values.
    String str = getParameter("h_item");
    if (str==null)hitemdef=-1;
    else hitemdef=Integer.parseInt(str);
    str = getParameter("back_msg");
    if (str==null)sbackmsg="Back to ";
    else sbackmsg=str;
    str = getParameter("col_sel");
    if (str==null)CouleurSel=Color.blue;
    else CouleurSel=new Color(Integer.parseInt(str));
    str = getParameter("col_base");
    if (str==null)CouleurNonSel=Color.lightGray;
    else CouleurNonSel=new Color(Integer.parseInt(str));
    str = getParameter("top");
    if (str!=null)
      try
         {
          top=new URL(getCodeBase(),str);
          }
       catch (Exception ed){top=null;}
    str = getParameter("target");
    if (str==null)starget="_top";
    else starget=str;
      }
   /**
    * Only positions above the status strip can select an item, and a repaint happens only when the
    * selection changes.
    */
   public boolean mouseMove(Event evt, int sourisx, int sourisy)
      {
   int oldactitem=actitem;
      if (sourisy<ystatus)RetrouveItemMenu(sourisx,sourisy);
      else actitem=-1;
      if (oldactitem!=actitem)repaint();
      return true;
   }
}
