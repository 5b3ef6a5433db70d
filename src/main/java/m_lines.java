/*
 * Splits source text into lines, reads tokens from one line at a time, and recolours whole lines
 * in the shared text pane. iniParse must run before gettoken, getstrlen or getnextChar: all three
 * read myline and move the shared cursor ind on from where the last call stopped.
 */
import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextPane;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

class m_lines { //lines hier
       /**
        * Lines without their newlines; mark adds one per line to make up for the removed newline.
        */
       List li = new ArrayList();
       int ind;
       String myline,S_myline;
       SimpleAttributeSet AS;
       
       public m_lines(String inst)  {
              
              StringBuffer strib = new StringBuffer("");
              li.clear();
              for (int i = 0; i < inst.length(); i++) { 
                     char let = inst.charAt(i);
                     // Each newline ends a line, so "A\n\nB" gives "A", "", "B"; a '\r' would stay
                     // inside its line.
                     if (let=='\n') { //weitere checkfufunktionen einbauen.  was ist mit ASCII <= 32?
                            String stri =strib.toString();
                            li.add(stri);
                            strib= new StringBuffer("");
                     } else strib.append(let); 
              }     
              // A trailing newline leaves an empty buffer that is not added, so "A\n" yields a
              // single line.
              if (strib.length()>0) {
                     String stri =strib.toString();
                     li.add(stri);
              }
              // Copied once and reused by every mark call, which only overwrites its foreground.
              AS = new SimpleAttributeSet(T3asm.myframe.get_pane().getCharacterAttributes());
       }

       public void iniParse(int index) {
              StringBuffer line = new StringBuffer("");
              ind=0;
              S_myline =(String) li.get(index);
              boolean gansfo = false;
              for (int i = 0; i < S_myline.length(); i++) {
                     char let=S_myline.charAt(i);
                     // Letters are upper-cased only up to and including the first double quote;
                     // string contents after it keep their case.
                     if ( !gansfo) let = Character.toUpperCase(let);
                     if (let =='"') gansfo = true;
                     line.append(let);
              }
              myline=line.toString();
       }

       public String gettoken() {
              StringBuffer coma = new StringBuffer("");
              while (ind < myline.length() && (myline.charAt(ind)== ' ' || myline.charAt(ind)== '\t')) ind++;
              if ( ind < myline.length()) {
                     // These five characters are tokens on their own.
                     if ( myline.charAt( ind) == ',' || myline.charAt( ind) == '(' || myline.charAt( ind) == ')'
				    || myline.charAt( ind) == ';' || myline.charAt( ind) == '+') {
                            coma.append(myline.charAt(ind));
                            ind++;
                     } else {
                            boolean ende=false;
                            // Otherwise the token runs until the next character is a delimiter;
                            // ':' ends a token but joins it when leading, so ":X" is one token.
                            do {
                                   char let = myline.charAt(ind);
                                   coma.append(let);
                                   ind++;
                                   if ( ind == myline.length() ) ende = true; //auch vorher ende mit ':'???
                                   else if ( let != '"' ) { // keep trailing spaces inside doubleqoutes.
									  	   // Right after a double quote no delimiter check is
									  	   // made, so the next character is always taken and `" "`
									  	   // stays one token.
									  	   ende = myline.charAt(ind) == ','
											   || myline.charAt(ind) == '('
											   || myline.charAt(ind) == ')'
											   || myline.charAt(ind) == ' '
											   || myline.charAt(ind) == ':'
											   || myline.charAt(ind) == ';'
											   || myline.charAt(ind) == '+'
											   || myline.charAt(ind) == '\t';
								   }
                            }
                            while (!ende) ;
                     }
              }
              return coma.toString();
       }

	   /**
	    * Counts the characters of a quoted string at the cursor and leaves the cursor on the
	    * closing quote; the error code is 1 when either quote is missing.
	    */
	   public Mywert getstrlen() {
			int wert=0;
			byte ier=0;

			while (ind < myline.length() && (myline.charAt(ind)== ' ' || myline.charAt(ind)== '\t')) ind++;
			if ( ind < myline.length()) {
				if (myline.charAt(ind) != '"') {
					ier=1;
				}
				else {
					ind++;
					while (ind < myline.length() && myline.charAt(ind) != '"') {
						wert++;	ind++;
					}
					if (ind == myline.length())
						ier=1;
				}
			}
			return new Mywert(wert, false, ier);
		}

       public char getnextChar() {
              char let;
              // At line end NUL is returned and the cursor stays put.
              if (ind==myline.length()) let= '\000'; 
              else {
                     let =myline.charAt(ind);
                     ind++;
              }
              return let;
       }

       public void mark (int line, Color farbe) {
              int sta=0,end=0;
              for (int i=0; i<line; i++) {
                     String mli=(String) li.get(i);
                     sta=end;
                     end=end+mli.length()+1;
              }
              JTextPane Pane1 = T3asm.myframe.get_pane();
              Pane1.setSelectionStart(sta);
			  if ( farbe == Color.red )
				  Pane1.setSelectionEnd(end+1);
			  else
				  Pane1.setSelectionEnd(end+2);
              // Replaces the selection's attributes to set its colour, then collapses the
              // selection back to sta.
              AS.addAttribute(StyleConstants.Foreground, farbe);
              Pane1.setCharacterAttributes(AS, true);
              Pane1.setSelectionEnd(sta);
       }
}
