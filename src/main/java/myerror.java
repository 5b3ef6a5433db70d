/*
 * Shows collected errors one dialog at a time, marking each error's line red in the pane through
 * mark and turning it black again when the next error is on another line.
 */
import java.awt.Color;

import javax.swing.JOptionPane;

class myerror {
       int lnum;  
       byte what;

       public myerror(int ln, byte wh) {
              lnum = ln;
              what = wh;
       }

       public static void showerrors() {
              int oldline = -1;
              int si = T3asm.myframe.myglobs.errtop.size();
              JOptionPane.showMessageDialog(T3asm.myframe.contentPane,"err= "+si);
              for (int i=0; i<si; i++) {
		          myerror ier = (myerror) T3asm.myframe.myglobs.errtop.get(i);
		          T3asm.myframe.ml.mark(ier.lnum,Color.red);
		          // The previous line is reset only when the line changes, so several errors on
		          // one line keep it red.
		          if ( i > 0 && oldline != ier.lnum ) T3asm.myframe.ml.mark(oldline,Color.black);
		          oldline = ier.lnum;
		          JOptionPane.showMessageDialog(T3asm.myframe.contentPane,"error "+ier.lnum+erma(ier.what));
              }
              // Restores the last marked line after the final dialog; skipped for an empty list.
              if ( si > 0) T3asm.myframe.ml.mark(oldline,Color.black);
       }

       /**
        * Maps an error code to its German message; an unknown code gives the placeholder.
        */
       static String erma (byte what) {
              if (what==globs.err_label2) return " - Mehrfach definiertes Label";
			  if (what==globs.err_syntax) return " - Fehlerhafte Syntax";
              if (what==globs.err_mneno_exp) return " - Assemblerbefehl erwartet";
              if (what==globs.err_klauf_exp) return " -  (erwartet";
              if (what==globs.err_komma_exp) return " - , erwartet";
              if (what==globs.err_klazu_exp) return " - ) erwartet";
              if (what==globs.err_reg_exp) return " - Register erwartet";
              if (what==globs.err_invalid_num) return " - Ung\u00fcltige Zahl oder undefiniertes Label";
              if (what==globs.err_invalid_offset) return " - Ung\u00fcltiger Offset";
              if (what==globs.err_string) return "Ung\u00fcltiger String";
              if (what==globs.err_bad_adr) return "Adresse gr\u00f6\u00dfer als $FFFF";
              return " - ?????????";
       }
}
