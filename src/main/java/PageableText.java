/*
 * Prints the text of a JTextPane in 9-point Courier, 56 lines per page, acting as both the page
 * set and the painter. The constructor hands the text to m_lines, whose li list supplies the
 * lines, and counts pages. print draws one page's slice at fixed pixel positions, expands tabs to
 * ten-column stops and adds a page number at the bottom.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.io.IOException;

import javax.swing.JTextPane;

class PageableText implements Pageable, Printable
{

        public static String FONTFAMILY = "Courier";
        public static int    FONTSIZE   =  9;
		static int Left_margin = 80;
		static int page_margin = 250;
		static int botlin  = 770;
		static int LineSpace = 12;
        PageFormat format;
        int numPages;
        m_lines ml;
        int lcou;
		int y,i,j,k;
		String stri_in,stri,stri_out;
		StringBuffer strib;
		char let;
        
		static int maxlin = 56;

 public PageableText(JTextPane Pane,PageFormat format) throws IOException {
            this.format = format;
            
            try
				{
				stri = Pane.getText();
				ml = new m_lines(stri);
				
            // Ceiling of line count over 56: 56 lines give 1 page and 57 give 2. With no lines,
            // (0-1)/56 truncates to 0, which still gives 1 page. If building ml throws, numPages
            // stays 0 and every page is reported as missing.
            numPages = 1 + (ml.li.size() - 1) / maxlin;
					
				
				}
			catch (Exception ex)
				{
				System.out.println("P-Mist");
				}
        }
      
        public int getNumberOfPages() {
            return numPages;
        }
        
        public PageFormat getPageFormat(int pagenum) {
            return format;
        }
        
        public Printable getPrintable(int pagenum) {
            return this;
        }
        
        public int print(Graphics pg, PageFormat format, int pagenum) {
            if (pagenum >= 0 && pagenum < numPages) {
                pg.setFont(new Font(FONTFAMILY,Font.PLAIN,FONTSIZE));
                pg.setColor(Color.black);
				// Page p covers lines p*56 through p*56+55; the first baseline is 7*12 = 84.
				i = pagenum * maxlin;
				int ende = i + maxlin - 1;
				y = 7 * LineSpace;
				while (i < ml.li.size() && i <= ende)
					{
					i++;
					stri_in = (String) ml.li.get(i-1);
					strib = new StringBuffer("");
					k = 0;
					for (j=0; j < stri_in.length();j++)
						{
						let = stri_in.charAt(j);
						// A tab always adds at least one space, then pads to the next multiple of
						// 10: from column 3 it adds 7 spaces, and from column 10 it adds 10.
						if (let == '\t')
							{
							k++;
							strib.append(' ');
							while (k % 10 != 0)
								{
								k++;
								strib.append(' ');
								}
							}
						else
							{
							strib.append(let);
							k++;
							}
						} // for tabs
					pg.drawString(strib.toString(),Left_margin,y);
					y += LineSpace;
					}
        	stri_out = "- " + (pagenum+1) + " -";
			pg.drawString(stri_out,page_margin,botlin);

                return PAGE_EXISTS;
            }
            else return NO_SUCH_PAGE;
        }
}
