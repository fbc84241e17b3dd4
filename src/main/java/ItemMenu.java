import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;
import java.io.StreamTokenizer;
import java.net.MalformedURLException;
import java.net.URL;

public class ItemMenu {

   private int    posx,posy;	//Position du dernier affichage
   private int    taillex,tailley;	//Taille du dernier affichage
   public int    parent,id;
   public String item,surl;	//Texte Item
   public boolean first; // metriques a calculer au premier affichage
   public boolean burl;	//Flag pour autoriser href
   public URL gurl;	//Si burl Href
   public int    etat;
   public  boolean constant;
   public String simage; // nom de l'image
   public Image iimage; // image
   private int    slargeur,shauteur;
   public Color CouleurSel;
   public Color CouleurNonSel;
   private int   status;
   private URL pbaseurl;
   public ItemMenu ()
      {
      Init(0,0,"","",0,true,null,Color.lightGray,Color.blue);
      }


   public ItemMenu (int newparent,int newid,String newitem,String newurl,
                     int newetat,boolean constante,String newsimage)
      {
      Init(newparent,newid,newitem,newurl,newetat,constante,newsimage,Color.lightGray,Color.blue);
      }

   /**
    * Reads one menu line: unquoted numbers fill parent, id, etat in that order and quoted strings
    * fill item, url, image name; extra tokens of either kind are ignored. Returns true at end of
    * line, false at end of file; a line with a malformed link is read to its end and returns false,
    * and a read error returns false with st left at TT_EOF so that reading ends.
    */
   public boolean ReadFromStream(StreamTokenizer st,URL baseurl)
      {
      int ipa=0;
      int ity=0;
      boolean valide=true;
      // Every item read from the stream starts as constant, whatever its numbers say.
      constant=true;

      while(true){//Tant que l'on n est pas a fin de ligne

         try {
         st.nextToken();

         switch ( st.ttype )
            {
            case StreamTokenizer.TT_NUMBER:
               if (ipa==0)parent=(int)st.nval;
                  if (ipa==1) {id=(int)st.nval;}
                  if (ipa==2) {etat=(int)st.nval;}
               ipa++;
               break;
            case StreamTokenizer.TT_WORD:
               break;
            case '"':           /* pour detecter une chaine de caractère */
               if (ity==0){item=st.sval;}
               if (ity==1) {surl=st.sval;
                            // The link is resolved against baseurl, so a relative path such as
                            // "page.htm" becomes a sibling of the code base; an empty string
                            // leaves burl unchanged.
                            if (surl.length()>0){burl=true;gurl=new URL(baseurl,surl);}
                                 }
               if (ity==2) {simage=st.sval;  }
               ity++;
               break;
            case StreamTokenizer.TT_EOL:
               return valide;
            case StreamTokenizer.TT_EOF:
               return false;
            default:
               break;
            }
         }
         catch(MalformedURLException e){valide=false;ity++;}
         catch(Exception e){st.ttype=StreamTokenizer.TT_EOF;return false;}

         }
     }

   /**
    * Edges count as inside: an item drawn at y=0 with height 20 answers true for y from 0 to 20
    * inclusive, so the next item's top row matches both.
    */
   public boolean Contient(int sourisx,int sourisy)//Contient
      {
      if (sourisx < posx || sourisx > posx+taillex ||
          sourisy < posy || sourisy > posy+tailley )
         {
         return false ;
         }
      return true ;
      }

   /**
    * Both constructors pass light gray for the unselected colour and blue for the selected one.
    */
   private void Init(int newparent,int newid,String newitem,String newurl,
                     int newetat,boolean constante,String newsimage ,Color cns,Color cs)
      {
      CouleurSel=cs;
      CouleurNonSel=cns;
      parent=newparent;
      id=newid;
      item    = newitem;
      etat=newetat;
      constant=constante;


      // The comparison is by reference, so only the literal "" takes this branch; an absolute URL
      // is required here, unlike ReadFromStream which resolves against a base.
      if (newurl!="")
         {
         try
            {
            burl     = true;
            gurl     = new URL(newurl);
            surl    = newurl; }
         catch (MalformedURLException e)
            {
            // On a malformed URL the label itself is replaced so the problem shows in the menu.
            item=newurl+" Bad Url";
            burl=false;}
          }
       else
          {
            burl     = false;
          }
      first=true;
      if ((newsimage!=null)&&(newsimage!=""))simage=newsimage;

      }

   /**
    * Draws the item as a raised box at (x,y) of size lo by ha and records that box for Contient,
    * so hit testing follows the last paint.
    */
   public void AfficheItem (Graphics g,ImageObserver o,int x,int y,int lo,int ha,boolean selection)
      {
      FontMetrics metrics;
      int hi=0,lg=0,dx=2,sx=0;
      // Text width and descent are measured once with the font of the first Graphics; a later font
      // change is not reflected.
      if (first)
         {
            metrics = g.getFontMetrics();
            slargeur   = metrics.stringWidth( item );
            shauteur  = metrics.getDescent();
         first=false;
         }
      if (simage!=null)//Gère l image
         {
         // The image is scaled to a square no taller than ha-8 and no more than 32; e.g. ha=40
         // with a 64x48 image gives 32x32 and text starting at x+48.
         hi=iimage.getHeight(o);
         if (hi>(ha-8)){hi=ha-8;}
         if (hi>32){hi=32;}
         lg=iimage.getWidth(o);
         if (lg>hi){lg=hi;}
         sx=16;
         dx=sx+lg;
         }
      else dx=(lo-slargeur)/2;
      Color fond,c1,c2,c3;
      if (selection)
         {
         fond=CouleurSel;
         c1=fond.brighter();
         c2=fond.darker();
         c3=Color.white;
         }
      else
         {
         fond=CouleurNonSel;
         c1=Color.white;
         c2=Color.darkGray;
         c3=Color.black;
         }
   // on fait l'affichage
         g.setColor(fond);
         g.fillRect(x, y,lo, ha);
         g.setColor(c1);//Bordure relief
         g.fillRect(x,y,lo,2);
         g.fillRect(x,y,2,ha);
         g.setColor(c2);
         g.fillRect(lo+x-2,y,2,ha);
         g.fillRect(x,ha+y-2,lo,2);

         g.setColor(c3);
      if (lg!=0)
            {
            // The image's horizontal position ignores x and is always sx/2, i.e. 8.
            g.drawImage(iimage,sx/2,y+(ha-hi)/2,lg,hi,o);
            }
         g.drawString(item,x+dx,y+(ha-shauteur)/2 );

         posx=x;
         posy=y;
         taillex=lo;
         tailley=ha;
      }

}
