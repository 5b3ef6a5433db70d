/*
 * Provides a Swing editor window for an assembler: the user edits source text in a text pane,
 * loads and saves it through file choosers and can print it. Pressing the ASM button runs two
 * passes over the text. pass1 assigns a byte address to every line and collects labels into the
 * shared myglobs object. parser then walks the lines again and sends each mnemonic or directive to
 * a handler, which encodes it and passes the word to ausgabe; ausgabe stores it with OPS.insert_op
 * and advances the shared address. The passes share the address in myglobs, the line counter linco
 * and the invalid flag, and listing lines go to the shared writer out only when the listing option
 * is selected. Afterwards the label table, the simulation file and the ROM/RAM files are built
 * from myglobs.labtop and myglobs.opstop, and the emulator menu is enabled only when invalid
 * stayed false.
 */
import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.TabSet;
import javax.swing.text.TabStop;

public class FrameGasm extends JFrame
{
        private static final long serialVersionUID=1L;
         JPanel contentPane;
        JMenuBar menuBar1 = new JMenuBar();
        JMenu menuFile = new JMenu();
        JMenuItem menuNewFile= new JMenuItem();
        JMenuItem menuLoadFile = new JMenuItem();
        JMenuItem menuSaveFile = new JMenuItem();
        JMenuItem menuSaveasFile = new JMenuItem();
        JMenuItem menuPrint = new JMenuItem();
        JMenuItem menuFileExit = new JMenuItem();
        JMenu menuEdit = new JMenu();
        JMenuItem menuEdCut = new JMenuItem();
        JMenuItem menuEdCopy = new JMenuItem();
        JMenuItem menuEdPaste = new JMenuItem();
        JMenuItem menuEdDel=new JMenuItem();   
        JMenu menuOptio = new JMenu();
        JMenu menuEmu = new JMenu();
        BorderLayout borderLayout1 = new BorderLayout();
        JPanel jPanel2 = new JPanel();
        private JButton jButton1 = new JButton();
        JPanel jPanel3 = new JPanel();
        JScrollPane jScrollPane1 = new JScrollPane();
        /**
         * Holds the source text. Assembly reads it, the print action pages it, and its editable
         * state decides whether a mouse click toggles a breakpoint.
         */
        JTextPane jEditorPane1 = new JTextPane();
        private JButton jButton2 = new JButton();
        /**
         * 1-based number of the source line parser is working on; ausgabe and every handler use it
         * for listing columns and error records, while pass1 keeps its own local counter.
         */
        private int linco=0;
        /**
         * Replaced by a new m_lines built from the editor text on every assembly run and read by
         * both passes; get_ml hands the same object out.
         */
        m_lines ml=null;
        /**
         * Set by ausgabe and the handlers when a line could not be encoded. While it is true,
         * labaus prints a warning banner and the simulation file, the ROM/RAM files and the
         * emulator menu are skipped.
         */
        private boolean invalid=false;
        /**
         * Base name of the source without an .asm extension; the listing, ROM and RAM file names
         * are built as indir plus this name plus a suffix.
         */
        private String inname="noname.asm";
        /**
         * Directory prefix of the last loaded or saved file, including its trailing separator, so
         * that file names can be joined to it by plain concatenation.
         */
        private String indir="";
        /**
         * Full file name, extension included, that saveFile writes to; set by loadFile and
         * saveasFile.
         */
        private String Savename="";
        /**
         * Set by keystrokes and by the edit actions that change text, cleared after a load, save
         * or new file. Exit, new and load ask to save while it is true, and treat it still being
         * true after saveasFile as a cancelled or failed save.
         */
        boolean modified=false;
        /**
         * Register number chosen by .STACK; parser resets it to 0 on each run and pupo_handler
         * uses it as the stack pointer register for .PUSH and .POP.
         */
        private int stackreg;

        public m_lines get_ml(){
          return ml;
        }

        /**
         * Assembler state shared by both passes: current byte address, label list labtop, output
         * list opstop, local-block flag and level, and the error list.
         */
        globs myglobs = new globs();
        File f;
        /**
         * Shared writer for the listing and, after the listing is closed, for the simulation file;
         * each listing write checks ListCheck because the writer is opened only when that option
         * is selected.
         */
        PrintWriter out;
	JOptionPane jOptionPane1 = new JOptionPane();
        
        public JTextPane get_pane()
        {
		return jEditorPane1;
        }

        //Construct the frame
        public FrameGasm()
        {
                // Window events must be enabled so that processWindowEvent receives the closing
                // event and can route it to the exit prompt.
                enableEvents(AWTEvent.WINDOW_EVENT_MASK);
                try
                {
                        // An exception during setup is only printed; the constructor still returns
                        // a frame.
                        jbInit();
                }
                catch(Exception e)
                {
                        e.printStackTrace();
                }
        }
        //Component initialization
        private void jbInit() throws Exception
        {
              contentPane = (JPanel) this.getContentPane();
              contentPane.setLayout(borderLayout1);
              this.setSize(new Dimension(700, 375));
              this.setTitle("GASM - (noname.asm)");
              this.setIconImage(Toolkit.getDefaultToolkit().getImage("Dcor2.gif"));
              // Closing is handled in processWindowEvent instead, so a close request always goes
              // through fileExit_actionPerformed and its save prompt.
              this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
              menuFile.setText("Datei");
              menuFileExit.setText("Beenden");
              menuFileExit.addActionListener(new ActionListener()
                {
                  public void actionPerformed(ActionEvent e)
                  {
                    fileExit_actionPerformed(e);
                  }
                });

              menuNewFile.setText("New");
              menuNewFile.addActionListener(new ActionListener()
              {
                public void actionPerformed(ActionEvent e)
                {
                        newFile(e);
                }
              });

              menuLoadFile.setText("Load");
              menuLoadFile.addActionListener(new ActionListener()
              {
                public void actionPerformed(ActionEvent e)
                {
                        loadFile(e);
                }
              });

              menuSaveFile.setText("Save");
                	// Save stays disabled until a file name is known from Load or Save as, because
                	// saveFile writes to indir plus Savename without asking.
                	menuSaveFile.setEnabled(false);
              menuSaveFile.addActionListener(new ActionListener()
              {
                public void actionPerformed(ActionEvent e)
                {
                        saveFile(e);
                }
              });

              menuSaveasFile.setText("Save as");
              menuSaveasFile.addActionListener(new ActionListener()
              {
                public void actionPerformed(ActionEvent e)
                {
                    saveasFile(e);
                }
              });



              menuPrint.setText("Print");
              menuPrint.addActionListener(new ActionListener()
                {
                	public void actionPerformed(ActionEvent e)
 	                {
                    PrinterJob  job;
                    //Create a printer job and its default page format
                    job    = PrinterJob.getPrinterJob ();
                    
                    // The text is paged with the printer's default page format; a failure while
                    // building the pages or while printing is only written to the console.
                    PageFormat format = job.defaultPage();
                    try {
                    	PageableText ptext = new PageableText(T3asm.myframe.jEditorPane1, format);
                    	job.setPageable (ptext);
                    } catch (Exception ex) {
                    	System.out.println("Mist 1");
                        System.out.println(ex);

                    };

                // Send it to the printer if necessary, otherwise
                // ignore the print job.
                if (job.printDialog ()) {
                   try {
                	   job.print();
                    } catch (Exception ex) {
                    	System.out.println("Mist 1");
                        System.out.println(ex);
                    }
                }
 	                  
 	                  
                	}                	
                });

              menuEdit.setText("Edit");
              menuEdCut.setText("Cut");
                	// Cut, Paste and Clear change the text and therefore set modified; Copy leaves
                	// the text as it is and does not.
                	menuEdCut.addActionListener(new ActionListener()
                	{
                		public void actionPerformed(ActionEvent e)
 	                	{
                			jEditorPane1.cut();
                			modified=true;
                		}
                	});
              menuEdCopy.setText("Copy");
                	menuEdCopy.addActionListener(new ActionListener()
                	{
                		public void actionPerformed(ActionEvent e)
 	                	{ 
                			jEditorPane1.copy();
                		}
                	});
                menuEdPaste.setText("Paste");
                menuEdPaste.addActionListener(new ActionListener()
                	{
                		public void actionPerformed(ActionEvent e)
 	                	{
                			jEditorPane1.paste();
                			modified=true;
                		}
                	});
                menuEdDel.setText("Clear");
                menuEdDel.addActionListener(new ActionListener()
                	{
                		public void actionPerformed(ActionEvent e)
 	                	{
                			jEditorPane1.replaceSelection("");
                			modified=true;
                		}
                	});
              menuOptio.setText("Optionen");
                // Options and Emulieren are menus without items, so they react to a mouse press on
                // the menu title instead of an action event.
                menuOptio.addMouseListener(new MouseAdapter()
		        {
                public void mousePressed(MouseEvent e)
                {
                  T3asm.myOptio.win.setVisible(true);
                }
              });
              menuEmu.setText("Emulieren");
                // Disabled until an assembly run ends with invalid false; any key press in the
                // editor disables it again.
                menuEmu.setEnabled(false);
              
                menuEmu.addMouseListener(new MouseAdapter()
		        {
                public void mousePressed(MouseEvent e)
                {
                	// setup_emu runs before display and before the window is shown, so the
                	// emulator starts from the freshly assembled code.
                	T3asm.myEmul.setup_emu();
                    T3asm.myEmul.display(true);
                    T3asm.myEmul.win.setVisible(true);
                }
              });
              
	        jPanel2.setPreferredSize(new Dimension(70, 10));
              Font myfont=new Font("Times Roman",Font.BOLD,11);
              
              jButton1.setPreferredSize(new Dimension(60, 27));
              jButton1.setFont(myfont);

              jButton1.setText("Exit");
              jButton1.addMouseListener(new MouseAdapter()
                {
                  public void mousePressed(MouseEvent e)
                  {

                    jButton1_mousePressed(e);


                  }
                });
                 // Placeholder text; New and Load replace it.
                 jEditorPane1.setText("jEditorPane1");
                
                
        // Paragraph tab stops at 70, 140 and 210 points make tab-separated source columns line up;
        // the existing paragraph attributes are copied first so that only the tab set changes.
        SimpleAttributeSet AS=new SimpleAttributeSet(jEditorPane1.getParagraphAttributes());
        TabStop[] TABS=new TabStop[3];
        TABS[0]=new TabStop(70.0f);
        TABS[1]=new TabStop(140.0f);
        TABS[2]=new TabStop(210.0f);
        TabSet TS=new TabSet(TABS);
        
        StyleConstants.setTabSet(AS,TS);
        jEditorPane1.setParagraphAttributes(AS,false);

		jEditorPane1.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {  
                        // while emulating, a click toggles the breakpoint on the clicked line
                        if(!T3asm.myframe.jEditorPane1.isEditable())
                        {

                          // The previous breakpoint line, if any, is painted black again before a
                          // new one is chosen.
                          if(T3asm.myEmul.breakline!=-1)
                            T3asm.myEmul.setcolor(T3asm.myEmul.breakline,Color.black);

                        Font myfo=T3asm.myframe.jEditorPane1.getFont();
                        int myhei=T3asm.myframe.jEditorPane1.getFontMetrics(myfo).getHeight();

                        // The clicked line is the y position divided by the line height, counted
                        // from 1: with a font height of 16 a click at y 40 gives 1+40/16 = 3.
                        int lin=1+(e.getY()/myhei);
                          if(lin!=T3asm.myEmul.breakline)
                          {
                          
  			    T3asm.myEmul.setcolor(lin,Color.blue);
                            T3asm.myEmul.breakline=lin;
                          }
                          else
                          {
                            // A click on the current breakpoint line clears the breakpoint.
                            T3asm.myEmul.breakline=-1;
                          }
                        }
			}
		});


                jEditorPane1.addKeyListener(new KeyAdapter()
                {
                   public void keyPressed(KeyEvent e)
                   {
                           // Any key press, navigation keys included, counts as an edit and
                           // disables the emulator, because the assembled code may no longer match
                           // the text.
                           modified=true;
                           menuEmu.setEnabled(false);
                   }
                });

                jScrollPane1.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
                jScrollPane1.setPreferredSize(new Dimension(600, 400));
                jButton2.setPreferredSize(new Dimension(60, 27));

                jButton2.setText("ASM");
                jButton2.setFont(myfont);
                jButton2.addMouseListener(new MouseAdapter()
                  {
                    public void mousePressed(MouseEvent e)
                    {

                      jButton2_mousePressed(e);


                    }
                  });
                menuFile.add(menuNewFile);  
                menuFile.add(menuLoadFile);
                menuFile.add(menuSaveFile);
                menuFile.add(menuSaveasFile);
                menuFile.addSeparator();
                menuFile.add(menuPrint);
                menuFile.add(menuFileExit);
                menuEdit.add(menuEdCut);
                menuEdit.add(menuEdCopy);
                menuEdit.add(menuEdPaste);
                menuEdit.add(menuEdDel);
                menuBar1.add(menuFile);
                menuBar1.add(menuEdit);
                menuBar1.add(menuOptio);
                menuBar1.add(menuEmu);
              contentPane.add(jPanel2, BorderLayout.EAST);
              jPanel2.add(jButton1, null);
                jPanel2.add(jButton2, null);
                jPanel2.add(jOptionPane1, null);
                // The option pane is added to the button panel but kept hidden; dialogs are opened
                // through the static JOptionPane methods.
                jOptionPane1.setVisible(false);
              contentPane.add(jPanel3, BorderLayout.SOUTH);
              contentPane.add(jScrollPane1, BorderLayout.CENTER);
                jScrollPane1.getViewport().add(jEditorPane1, null);
                this.setJMenuBar(menuBar1);
        }
        //File | Exit action performed
        public void fileExit_actionPerformed(ActionEvent e)
        {
                // The start value lets an unmodified file exit directly. Only Cancel, or a save
                // that did not go through, keeps the program open; closing the dialog also exits.
                int antw=1;

                if(modified)
                {
                        antw = JOptionPane.showConfirmDialog(contentPane,    new String[] { "Speichern?"},"Vorsicht", JOptionPane.YES_NO_CANCEL_OPTION,JOptionPane.WARNING_MESSAGE);
                        if(antw==JOptionPane.YES_OPTION)
                        {
                                saveasFile(null);
                                // saveasFile leaves modified set when its dialog is cancelled or
                                // the file cannot be opened; that case is turned into Cancel so
                                // the program stays open.
                                if(modified) antw=JOptionPane.CANCEL_OPTION;
                        }
                }

                if(antw!=JOptionPane.CANCEL_OPTION) System.exit(0);
        }
        private void newFile(ActionEvent e)
        {
          // Any answer other than Yes discards the text; a Yes whose save is cancelled or fails
          // returns and leaves the editor as it was.
          if(modified)
                {
                        int antw = JOptionPane.showConfirmDialog(contentPane, new String[] { "Speichern?"},"Vorsicht", JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE);
                        if(antw==JOptionPane.YES_OPTION)
                        {
                                saveasFile(null);
                                if(modified) return;
                        }
                }

                inname="Noname.asm";
                jEditorPane1.setText("");
                setTitle("GASM - (" + inname+ ")");
                menuEmu.setEnabled(false);
                // Save is disabled again because the new text has no file name, so the first save
                // must go through Save as.
                menuSaveFile.setEnabled(false);
                modified=false;
        }
        private void loadFile(ActionEvent e)
	{

		JFileChooser ausw=new JFileChooser();
		StringBuffer buff=new StringBuffer();
                String[] ext = new String[2];
                char let;
                FileInputStream infi=null;
                File F_infi;
                // Same save prompt as in newFile: only a Yes followed by a failed or cancelled
                // save aborts the load.
                if(modified)
                {
                        int antw = JOptionPane.showConfirmDialog(contentPane, new String[] { "Speichern?"},"Vorsicht", JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE);
                        if(antw==JOptionPane.YES_OPTION)
                        {
                                saveasFile(null);
                                if(modified) return;
                        }
                }

		ext[0]="asm";
                ext[1]="dco";
                // Adds a filter for .asm and .dco files; the chooser keeps its accept-all filter
                // as well.
                FileNameExtensionFilter filt=new FileNameExtensionFilter("Assembler",ext);
                ausw.addChoosableFileFilter(filt);

                ausw.setCurrentDirectory(new File(indir));
                ausw.setFileSelectionMode(JFileChooser.FILES_ONLY);
		int result = ausw.showOpenDialog(this.contentPane);
		if(result==JFileChooser.APPROVE_OPTION)
		{
		        try
			{
                          F_infi=ausw.getSelectedFile();
                          if(F_infi.exists())
                          {
                            infi=new FileInputStream(F_infi);
                            String temp=F_infi.getPath();
                            Savename=F_infi.getName();

                                T3asm.myframe.setTitle("GASM - ("+Savename+")");
                            inname=stripp(Savename);
                                // The directory is everything in the path before the base name:
                                // for dir/prog.asm, inname is prog, lastIndexOf finds where prog
                                // starts, and indir becomes dir/.
                                int len=temp.lastIndexOf(inname);

                                indir=temp.substring(0,len);

                            // Bytes are read one at a time and cast to char, so each byte becomes
                            // the character 0 to 255 without charset decoding; read returns -1 at
                            // the end, which the cast turns into the value the loop compares
                            // against.
                            let=(char) infi.read();
                           
                            len=0;
                            while(let!=(char) -1)
                            {
                                  // Carriage returns are dropped so that CR LF line ends become
                                  // plain LF in the pane.
                                  if(let != '\r') buff.append(let);
                                  let=(char) infi.read();
                            }

                            infi.close();
                            jEditorPane1.setText(buff.toString());
                            menuSaveFile.setEnabled(true);
                            menuEmu.setEnabled(false);
                            // A freshly loaded file counts as unchanged and already has a name, so
                            // Save is enabled while Emulieren is disabled until the next assembly.
                            modified=false;

                          }
                          else
                          {
                            JOptionPane.showMessageDialog(contentPane,"Die Datei gibt es nicht!");
                          }
                        }
                        catch(Exception ex)
                      	{
          					System.out.println("Fehler - " + ex.getMessage());
          					// On a read failure the stream is closed if it was opened; the editor
          					// text is left unchanged.
          					try { if(infi!=null) infi.close(); } catch(Exception ex2) { }
                        }
                }
	}
        /**
         * Removes an .asm extension of any letter case and leaves other names as they are:
         * prog.asm and PROG.ASM give prog and PROG, while prog.txt is returned unchanged.
         */
        String stripp(String ins)
        {
          	int index=ins.lastIndexOf(".");
  		String zwi=ins.substring(index+1,ins.length());
          	if(zwi.equalsIgnoreCase("asm"))
              {  	
              		if(index==-1)
                  	return ins;

              		return ins.substring(0,index);
              }
            return ins;
        }
        void saveFile(ActionEvent e)
	{
          String inst="";
          File F_outfi;
          PrintWriter outfi=null;
          int len;
          char let;

           try
          	{
          		// Overwrites the file without asking; an error while opening it is shown and the
          		// text stays marked as modified.
          		F_outfi=new File(indir+Savename);
          		outfi=new PrintWriter(new FileWriter(F_outfi));
		  }
                      catch(Exception ex)
                      {
                      JOptionPane.showMessageDialog(contentPane,"Fehler - " + ex.getMessage());
                      return;
                      }

            try{
                  inst=jEditorPane1.getText();
                  }
           	  catch(Exception ex)
           	  {
           	  JOptionPane.showMessageDialog(contentPane,"Mist");
                  }


          len=inst.length();  

          for (int i = 0; i < len; i++)
          {
              let= inst.charAt(i);
          	  // Each newline is written with println, which emits the platform line separator, so
          	  // the file gets native line ends even though the pane holds only LF.
          	  if(let == '\n')	outfi.println("");
              else		outfi.print(let);
          }
          outfi.close();
          modified=false;

        }
        void saveasFile(ActionEvent e)
	{
          String inst="";
          JFileChooser ausw=new JFileChooser();
          File F_outfi;
          PrintWriter outfi=null;
          int result,len;
          char let;

          ausw.setCurrentDirectory(new File(indir));

          // The chooser proposes the current base name with .asm in the last used directory.
          ausw.setSelectedFile(new File(inname+".asm"));
          ausw.setFileSelectionMode(JFileChooser.FILES_ONLY);
          result = ausw.showSaveDialog(this.contentPane);
          if(result==JFileChooser.APPROVE_OPTION)
          {
                try
                {
                  F_outfi=ausw.getSelectedFile();
                  outfi=new PrintWriter(new FileWriter(F_outfi));
                  Savename=F_outfi.getName();

                          T3asm.myframe.setTitle("GASM - ("+Savename+")");

                  String temp=F_outfi.getPath();

                  // inname and indir are derived from the chosen file the same way as in loadFile.
                  inname=stripp(F_outfi.getName());
                      int laenge=temp.lastIndexOf(inname);
                      indir=temp.substring(0,laenge);
                }
                      catch(Exception ex)
                      {
                      JOptionPane.showMessageDialog(contentPane,"Fehler - " + ex.getMessage());
                      // Returning here keeps modified set, which fileExit_actionPerformed, newFile
                      // and loadFile read as a failed save.
                      return;
                      }

            try{
                  inst=jEditorPane1.getText();
                  }
           	  catch(Exception ex)
           	  {
           	  JOptionPane.showMessageDialog(contentPane,"Mist");
                  }

          len=inst.length();  

          for (int i = 0; i < len; i++)
          {
              let= inst.charAt(i);
          	  if(let == '\n')	outfi.println("");
              else		outfi.print(let);
          }
          outfi.close();
          // After a successful Save as the file has a name, so plain Save becomes available.
          menuSaveFile.setEnabled(true);
          modified=false;
        }
	}

        //Overridden so we can exit when window is closed
        protected void processWindowEvent(WindowEvent e)
        {
                // The default handling runs first; with DO_NOTHING_ON_CLOSE it does not close the
                // window, so closing happens only through the exit prompt.
                super.processWindowEvent(e);
                if (e.getID() == WindowEvent.WINDOW_CLOSING)
                {
                        fileExit_actionPerformed(null);
                }
        }






  /**
   * The Exit button follows the same save prompt as the menu item and the window close.
   */
  void jButton1_mousePressed(MouseEvent e)
  {

     fileExit_actionPerformed(null);

  }


  void jButton2_mousePressed(MouseEvent e)
  {
  String stri;
  boolean fail;
  // Errors from an earlier run are cleared so that the error count and the error window reflect
  // this run only.
  myglobs.clr_err();
  menuEmu.setEnabled(false);
                    
  try{
  stri=jEditorPane1.getText();
  // A fresh m_lines is built from the current text on each run; if this throws, ml keeps the
  // previous object.
  ml=new m_lines(stri);

  }
           catch(Exception ex)
           {
           JOptionPane.showMessageDialog(contentPane,"Mist");
                  }

  // Sets a red foreground through setCharacterAttributes with replace true, on top of the current
  // character attributes.
  SimpleAttributeSet AS=new SimpleAttributeSet(jEditorPane1.getCharacterAttributes());
  AS.addAttribute(StyleConstants.Foreground,Color.red);
  jEditorPane1.setCharacterAttributes(AS,true);


  invalid=false;

  // pass1 must run first: it fills labtop so that parser can resolve labels that are used before
  // the line that defines them.
  fail=pass1();

  if (!fail)
  {
    	if(T3asm.myOptio.ListCheck.isSelected())
        try{
            // The listing is written next to the source as indir plus inname plus .lst.
            f = new File(indir+inname+".lst");
            out = new PrintWriter(new FileWriter(f));

        }
        	catch(Exception ex)
        	{
			JOptionPane.showMessageDialog(contentPane,"Fehler - " + ex.getMessage());
			return;
        	}

  	parser();

          // The error window is shown when the error list is not empty; otherwise a message
          // reports that no errors were found.
          if(myglobs.get_errcou() > 0)
          {
          	T3asm.myshowe.init();
            	T3asm.myshowe.win.setVisible(true);
          }
          else JOptionPane.showMessageDialog(contentPane,"Keine Fehler gefunden");

  	if(T3asm.myOptio.ListCheck.isSelected())
        try{
        	// labaus appends the sorted label table, and the writer is closed here because
        	// out_simu_file reassigns the same out field.
        	labaus();
        	out.close();
        	}
        	catch(Exception ex)
        	{
			System.out.println(ex.getMessage());
        	}
        	// The simulation and ROM/RAM files are written only when no line set invalid, and each
        	// only when its option is selected.
        	if(!invalid && T3asm.myOptio.SimuCheck.isSelected()) out_simu_file();
		if(!invalid && T3asm.myOptio.ROMRAMCheck.isSelected()) code_file("tst");

  if(!invalid) menuEmu.setEnabled(true);
  }
  else  //fail pass1
  {JOptionPane.showMessageDialog(contentPane,"Fehler in Pass1");
  	  if(myglobs.get_errcou() > 0)
          {
          	T3asm.myshowe.init();
            	T3asm.myshowe.win.setVisible(true);
          }
  }

  }
  /**
   * Computes the byte address of every line and collects label definitions without encoding
   * anything; returns true when a duplicate label, a string error or an address beyond 65535 was
   * found. Each instruction word takes 2 bytes, so the addresses match the ones ausgabe produces
   * in parser.
   */
  private boolean pass1()
  {
  boolean fail=false;

  boolean ende=false;
  Mywert result;
  String lcom1,lcom2;
  Labels lpoi=null;

  int linco=0;
  // Address, label list, output list and local-block state are reset so that a second assembly run
  // starts fresh.
  myglobs.set_adr(0);
  myglobs.labtop.clear();
  myglobs.opstop.clear();
  myglobs.set_localbool(false);
  myglobs.set_locallevel(0);

  while ((linco<ml.li.size()) && !ende)
  {
    // linco is raised before iniParse gets linco-1, so lines are parsed from index 0 but numbered
    // from 1 in error records.
    linco++;
    ml.iniParse(linco-1);

    if(ml.myline.length()>0)
    if(ml.myline.charAt(0)!=';')
    {

      lcom1=ml.gettoken();


      // A colon directly after the first token marks that token as a label definition.
      if((ml.ind < ml.myline.length()) && (ml.myline.charAt(ml.ind)==':'))
      {

        ml.ind++;

        lpoi=find_label(myglobs.labtop,lcom1);

        if(lpoi!=null)
        {
          // A label already found under the current local rules is a duplicate; it is reported and
          // the first definition is kept.
          myerror myerr=new myerror(linco,globs.err_label2);
          myglobs.add_err(myerr);
          fail=true;
        }
        else
        {
          int lov=0;

          // Labels starting with @ inside a .LOCAL block get the current block level; all other
          // labels get level 0 and match everywhere.
          if(lcom1.charAt(0)=='@' && myglobs.get_localbool()) lov=myglobs.get_locallevel();
          lpoi=new Labels(lcom1, myglobs.get_adr(),linco, lov, true);
          myglobs.labtop.add(lpoi);
          // After a label the next token on the line is the mnemonic or directive.
          lcom1=ml.gettoken();
        }

      }

      if((!lcom1.equals("")) && (lcom1.charAt(0)!=';'))
      {
        if(lcom1.equals(".ORG"))
        {
          lcom2=ml.gettoken();

          result=check_token(lcom2);

          if(result.ier == 0)
          {
            // .ORG moves the address and rounds an odd value up to even: $101 becomes $102. A
            // value that check_token cannot resolve leaves the address unchanged, which includes
            // labels defined further down, since labtop grows only as lines are read.
            myglobs.set_adr(result.wert);
            if((myglobs.get_adr() & 1) == 1)
              myglobs.addto_adr(1);
          }
        }
        else

        if(lcom1.equals(".DEFW"))
        {

          lcom1=ml.gettoken();

          while((!lcom1.equals(""))&&(!lcom1.equals(";")))
          {
            // Only commas are counted, so .DEFW 1,2,3 adds 2 per comma and 2 after the loop, 6
            // bytes for 3 words.
            if(lcom1.equals(",")) myglobs.addto_adr(2);
            lcom1=ml.gettoken();
          }
          myglobs.addto_adr(2);


        }
        else

        if(lcom1.equals(".DEFS"))
        {


          lcom2=ml.gettoken();

          result=check_token(lcom2);

          if((result.ier==0) && (result.wert>=0))
          {
            // .DEFS n reserves n words, so .DEFS 3 advances the address by 6 bytes; a negative or
            // unresolved count reserves nothing.
            myglobs.addto_adr(2*result.wert);
            if(myglobs.get_adr()>65535)
            {
            	myerror myerr=new myerror(linco,globs.err_bad_adr);
        			myglobs.add_err(myerr);
        			fail=true;
            }
          }

        }
        else
        if(lcom1.equals(".ASCII") || (lcom1.equals(".ASSHO")))
        {
        result=ml.getstrlen();
          if(result.ier!=0) {
          	fail=true;
          	myerror myerr=new myerror(linco,globs.err_string);
        	myglobs.add_err(myerr);
          }
       	  // The address grows by 2 per character given by getstrlen, even after a string error.
       	  myglobs.addto_adr(2*result.wert);

        }
        else
        if(lcom1.equals(".EQU"))
        {
          lcom2=ml.gettoken();

          result=check_token(lcom2);

          	if(result.ier == 0)
          	{
            	// .EQU overwrites the value of the label defined on the same line and marks it as
            	// an equate, which labaus prints with an equals sign.
            	lpoi.wert=result.wert;
            	lpoi.l_or_e=false;
          	}
        }
        else
        if(lcom1.equals(".LOCAL"))
        {
          myglobs.set_localbool(true);
          // Each .LOCAL opens a new, higher level, so @ labels of different blocks never collide;
          // .ENDLOCAL only leaves the block and keeps the level count.
          myglobs.set_locallevel(myglobs.get_locallevel()+1);
        }
        else if(lcom1.equals(".ENDLOCAL")) myglobs.set_localbool(false);
        else

        if(lcom1.equals(".PUSH") || lcom1.equals(".POP"))
        {
        // .PUSH and .POP take 4 bytes because pupo_handler emits two instruction words for them.
        myglobs.addto_adr(4);
        }
        else

        // .STACK takes no space; pass 2 picks the stack register.
        if(lcom1.equals(".STACK")) { }
        else

        if(lcom1.equals(".END")) ende=true;
        else
        {

        // The address is checked before it is advanced, so an instruction starting at 65535 or
        // below is accepted.
        if(myglobs.get_adr() >65535)
        {
        	myerror myerr=new myerror(linco,globs.err_bad_adr);
        	myglobs.add_err(myerr);
        	fail=true;
        }
          myglobs.addto_adr(2);
        }
      }
    }
  }
  return(fail);
  }


  /**
   * Linear search returning the first label with the given name that fits the local-label rules,
   * or null when none does or the list is empty.
   */
  private Labels find_label(List ltop,String labl)
  {
  Labels lpoi=null;
  boolean found=false;


  if(ltop!=null && ltop.size()>0)
  {
  int i=0;

  while((i<ltop.size()) && !found)
  {
    lpoi=(Labels)ltop.get(i);

    if(lpoi.lab.equals(labl))
    {

    	// local labels only match in their own level or as globals outside a local block
    	if(labl.charAt(0)=='@')
    	{
    		if(lpoi.localv==myglobs.get_locallevel() || (lpoi.localv==0 && !myglobs.get_localbool())) found=true;
    		else i++;
    	}
    	else found=true;

    }
    else i++;
  }
  }
  if(found) return(lpoi);
  else return (null);
  }


  /**
   * Turns an operand into a value: an empty token is a syntax error, a $ prefix is hexadecimal,
   * and anything else is tried with Integer.decode, which accepts decimal, 0x or # hex, and octal
   * with a leading 0.
   */
  public Mywert check_token(String lcom)
  {
  int lwert;
  Labels lpoi;

  if(lcom.length()==0) return new Mywert(0,false,globs.err_syntax);

  else if(lcom.charAt(0)=='$') return hextobin(lcom);

  else {

         try{
               lwert=Integer.decode(lcom).intValue();
               return new Mywert(lwert,false,globs.err_none);
            }
            catch(NumberFormatException e)
	    {
               // A token that is no number is looked up as a label; its value and its
               // label-or-equate flag are returned, and an unknown name gives err_invalid_num.
               lpoi=find_label(myglobs.labtop,lcom);

               if(lpoi!=null)
               		return new Mywert(lpoi.wert,lpoi.l_or_e,globs.err_none);
 

               	return new Mywert(0,false,globs.err_invalid_num);
            }


       }

  }
  /**
   * Parses $ followed by 1 to 4 hex digits: $1F gives 1*16+15 = 31.
   */
  private Mywert hextobin(String coma)
  {
  int add=0,erg=0;
  byte ier=globs.err_none;


  // A lone $ or more than four digits is rejected, which keeps the result within 16 bits.
  if((coma.length()==1) || (coma.length()>5)) return new Mywert(0,false,globs.err_invalid_num);
  for(int i=1; i < coma.length(); i++)
  {

    // Only upper-case A to F count as hex letters; any other character marks the result as an
    // invalid number.
    if((coma.charAt(i) >= '0') && (coma.charAt(i) <= '9')) add=coma.charAt(i)-'0';
    else
    if((coma.charAt(i) >= 'A') && (coma.charAt(i) <= 'F')) add=coma.charAt(i)-'A'+10;
    else ier=globs.err_invalid_num;
    erg=(erg<<4)+add;

  }




  return new Mywert(erg,false,ier);
  }


  /**
   * Returns the lowest len bits of wert as a binary string, most significant first: i2bit(5,4)
   * gives 0101.
   */
  String i2bit(int wert,int len)
  {
  String ostr="";
  for(int i=1; i<=len ; i++)
  {
               if((wert & 1) == 0 ) ostr="0"+ostr;
               else ostr="1"+ostr;

               wert=wert/2;
  }
 return(ostr);
  }

  /**
   * Writes democom.ram in indir with one line per code word: a 15-bit word address and the 16-bit
   * code, both in binary.
   */
  private void out_simu_file()
{
OPS opoi;
int adress=0,opco=0;
String outstr;
     try{
            f = new File(indir+"democom.ram");
            out = new PrintWriter(new FileWriter(f));
        }
        	catch(Exception ex)
        	{
			JOptionPane.showMessageDialog(contentPane,"Fehler - " + ex.getMessage());
			return;
        	}
        	  for(int i = 0; i < T3asm.myframe.myglobs.opstop.size(); i++)
        	  {

                opoi=(OPS)T3asm.myframe.myglobs.opstop.get(i);

                if(opoi.op==false)
                {

                  try{
                        // An origin entry holds a hex byte address; halving it gives the word
                        // address: 0100 becomes 256/2 = 128.
                        adress=Integer.parseInt(opoi.opco,16)/2;
                        }
                        catch(Exception ex)
                        {
                        System.out.println(ex.getMessage());
                        }
                }
                else
                {
                 try{
                        opco=Integer.parseInt(opoi.opco,16);
                        }
                        catch(Exception ex)
                        {
                        System.out.println(ex.getMessage());
                        }

                // With address 128 and code 1234 hex the line reads the 15-bit form of 128, a
                // space, then the 16-bit form of 4660.
                outstr=i2bit(adress,15)+" "+i2bit(opco,16);
                  out.println(outstr);
                // Consecutive code words occupy consecutive word addresses until the next origin
                // entry.
                adress++;
                }
                  }
                  
                  out.close();
}
/**
 * Second pass: re-reads every line, encodes it through the handlers into OPS entries and writes
 * the listing; addresses follow the same rules as in pass1.
 */
void parser()

{
  myglobs.set_adr(0);
  myglobs.set_localbool(false);
  myglobs.set_locallevel(0);


  byte oind;
  String coma="0000";
  // An origin entry for address 0000 is stored first, so code_file and out_simu_file start
  // counting from 0 when the source has no .ORG.
  OPS.insert_op(coma,false,linco);
  boolean ende=false;


  linco=0;
  stackreg=0;
  

  while ((linco<ml.li.size()) && !ende)
  {
    ml.iniParse(linco);
    // iniParse gets the 0-based index, then linco is raised to the 1-based line number used in the
    // listing and in errors.
    linco++;
    if(ml.myline.length()>0)
{
    // Comment lines are copied to the listing with their line number only.
    if(ml.myline.charAt(0)==';')
    {
    if(T3asm.myOptio.ListCheck.isSelected())
    out.println(ival(linco)+"              "+ml.S_myline);
    }
    else
{
    coma=ml.gettoken();

    // A label definition is skipped here; it was already recorded in pass1.
    if((ml.ind < ml.myline.length()) && (ml.myline.charAt(ml.ind)==':'))
      {
        ml.ind++;
        coma=ml.gettoken();

      }




    if(coma.equals(""))
    {
                // A line holding only a label lists the current address, which is the label's
                // value.
                coma=bin2hex(myglobs.get_adr());
                
                if(T3asm.myOptio.ListCheck.isSelected())
    		out.println(""+ival(linco)+"  "+coma+"        "+ml.myline);
    }
    else
    {

    oind=getindex(coma);
    
    // The range checks are tried in ascending order, so each branch takes the indices above the
    // previous bound up to its own; fail_op, meaning no known mnemonic, is tested first.
    if(oind==globs.fail_op)
    {
      fail_handler(coma);
    }
    else
    if(oind <= globs.jmp_op)
    {
      alu1handler(oind);
    }
    else
    if(oind <= globs.cmplt_op)
    {
      alu2handler(oind);
    }
    else
    if(oind <= globs.bclri_op)
    {
      imedhandler(oind);
    }
    else
    if(oind <= globs.stw_op)
    {
      ldwstwhandler(oind);
    }
    else
    if(oind < globs.rfi_op)
    {
      jumphandler(oind);
    }
    else
    if(oind <= globs.halt_op)
    {
      rethalthandler(oind);
    }
    else
    if(oind== globs.end_op)
    {
      // .END stops the pass; later lines are neither encoded nor listed.
      ende=true;
      if(T3asm.myOptio.ListCheck.isSelected())
      out.println(""+ival(linco)+"              "+ml.S_myline);
    }
    else pseudohandler(oind);
    }
    }
    }
    else
    {

      // Empty lines are listed with their line number only.
      if(T3asm.myOptio.ListCheck.isSelected())
      out.println(""+ival(linco)+"              "+ml.S_myline);
    }

  }
  }

  /**
   * Right-aligns a line number to 4 characters: 7 becomes three spaces and 7, 123 gets one leading
   * space, and 5 or more digits are left unpadded.
   */
  public StringBuffer ival(int iv)
  {
    String stri=String.valueOf(iv);
    StringBuffer Buff;


    if(stri.length()==1) Buff=new StringBuffer("   "+stri);
    else if(stri.length()==2) Buff=new StringBuffer("  "+stri);
         else if(stri.length()==3) Buff=new StringBuffer(" "+stri);
           else Buff=new StringBuffer(stri);

    
    return(Buff);
  }

  /**
   * Returns the index of the first mnemonic between fail_op and ende_op whose text equals coma
   * exactly, or fail_op when none matches.
   */
  private byte getindex(String coma)
  {
    boolean found=false;
    byte i=globs.fail_op;
    byte erg=globs.fail_op;

    i++;
    while(( i < globs.ende_op) && !found)
    {

      if(coma.equals(myglobs.get_memo(i))) found=true;
      else i++;

    }

    if(found) erg=i;

    return(erg);
  }

  /**
   * Formats the low 16 bits as 4 upper-case hex digits: 300 gives 012C, 0x12345 gives 2345 and -2
   * gives FFFE.
   */
  public static String bin2hex(int inte)
  {
    StringBuffer coma=new StringBuffer("0000");
    int erg,i;
     
    
    for(i=3;i>=0;i--)
    {      
      
      erg=inte & 0xf; 

      inte=inte >> 4;
    
      if(erg < 10) coma.setCharAt(i,(char) (erg + '0'));
      else coma.setCharAt(i,(char) ( erg + 'A' -10));

    }
    
    return(coma.toString());
  }


/**
 * Emits one code word: lists address and code, stores the code as an OPS entry and advances the
 * address by 2. On error it lists ??? instead, stores nothing and sets invalid.
 */
private void ausgabe(int code, boolean zwei, boolean err)
{
String lcom;



	if(!err)
	{


 		// The address is formatted before it is advanced, so the listing shows where this word is
 		// placed.
 		lcom=bin2hex(myglobs.get_adr());



	        myglobs.addto_adr(2);


		if(T3asm.myOptio.ListCheck.isSelected())
		{
		// With zwei set the line number column is left blank.
		if(!zwei) out.print(ival(linco));
          	else out.print("    ");

          	out.print("  "+lcom+"  ");
		}

		lcom=bin2hex(code);

                if(T3asm.myOptio.ListCheck.isSelected()) out.println(lcom+"  "+ml.S_myline);
                OPS.insert_op(lcom,true,linco);
	}
	else
	{

	if(T3asm.myOptio.ListCheck.isSelected()) out.println(""+ival(linco)+"  ???1        "+ml.S_myline);

	invalid=true;
      	}

}

/**
 * Maps R0 to R15 to 0 to 15; names are case-sensitive, and anything else returns 65535, which
 * every caller tests as the no-register marker.
 */
private int getreg(String s)
{
  int erg;

  if(s.equals("R0"))   erg=0;
  else if(s.equals("R1"))   erg=1;
  else if(s.equals("R2"))   erg=2;
  else if(s.equals("R3"))   erg=3;
  else if(s.equals("R4"))   erg=4;
  else if(s.equals("R5"))   erg=5;
  else if(s.equals("R6"))   erg=6;
  else if(s.equals("R7"))   erg=7;
  else if(s.equals("R8"))   erg=8;
  else if(s.equals("R9"))   erg=9;
  else if(s.equals("R10"))  erg=10;
  else if(s.equals("R11"))  erg=11;
  else if(s.equals("R12"))  erg=12;
  else if(s.equals("R13"))  erg=13;
  else if(s.equals("R14"))  erg=14;
  else if(s.equals("R15"))  erg=15;
  else erg=65535;


  return(erg);
}
/**
 * Encodes a one-register instruction: the register number goes into the low 4 bits of the opcode,
 * so R5 adds 5.
 */
private void alu1handler(int oind)
{
	int code=0;
	int erg;
	boolean err=false;
	String lcom=ml.gettoken();

	if(lcom.equals(""))
	{
		err=true;
		myglobs.add_err( new myerror(linco,globs.err_reg_exp) );
	}
	else
	{
		code=myglobs.get_hexa(oind);
		erg=getreg(lcom);

		if(erg==65535)
		{
			err=true;
			myglobs.add_err( new myerror(linco,globs.err_reg_exp) );
		}
		else code|=erg;

	}

	if(!err)
	{
		lcom=ml.gettoken();

    		// Only an end of line or a ; comment may follow the operand; anything else is a syntax
    		// error.
    		if(!lcom.equals("") && !lcom.equals(";"))
    		{

    		myglobs.add_err( new myerror(linco,globs.err_syntax));
    		err=true;
    		}
	}
	ausgabe(code,false,err);
}
/**
 * Encodes a two-register instruction: the first register goes into bits 0 to 3 and the second into
 * bits 4 to 7, so R3, R12 adds 3 plus 12*16, giving C3 in the low byte.
 */
void alu2handler(int oind)
{
	int code=0,erg;
	boolean error=false;
	String lcom=ml.gettoken();

	if(lcom.equals(""))
	{
		error=true;
		myglobs.add_err( new myerror(linco,globs.err_reg_exp) );
	}
	else code=myglobs.get_hexa(oind);
	
	if(!error)
	{
			erg=getreg(lcom);
			if(erg==65535)
			{
				error=true;
				myglobs.add_err( new myerror(linco,globs.err_reg_exp) );
			}
			else code|=erg;
	}
	
	if(!error)
	{
		lcom=ml.gettoken();
    		if(!lcom.equals(","))
    		{
    		error=true;
		myglobs.add_err( new myerror(linco,globs.err_komma_exp));
    		}
	}

	if(!error)
	{
			lcom=ml.gettoken();

			erg=getreg(lcom);

			if(erg==65535)
			{
				error=true;
				myglobs.add_err( new myerror(linco,globs.err_reg_exp) );
			}
			else code|=(erg<<4);
	}




	if(!error)
	{
		lcom=ml.gettoken();
    		if(!lcom.equals("") && !lcom.equals(";"))
    		{
    			error=true;
    			myglobs.add_err( new myerror(linco,globs.err_syntax));
    		}
	}

	ausgabe(code,false,error);
}
/**
 * Encodes register plus immediate: the register goes into bits 0 to 3 and the value, which must be
 * 0 to 15, into bits 4 to 7, so R2, 7 adds 2 plus 0x70.
 */
void imedhandler(int oind)
{
	int code=0;
	int erg;
	boolean error=false;
	Mywert result= new Mywert(0,false,globs.err_none);

	String lcom=ml.gettoken();

	if(lcom.equals(""))
	{
		error=true;
		myglobs.add_err( new myerror(linco,globs.err_reg_exp) );
	}
	else
	{
		code=myglobs.get_hexa(oind);
		erg=getreg(lcom);

		if(erg==65535)
		{
			error=true;
			myglobs.add_err( new myerror(linco,globs.err_reg_exp) );
		}
		else code|=erg;

	}

	if(!error)
	{
		lcom=ml.gettoken();
    		if(!lcom.equals(","))
    		{
    			error=true;
    			myglobs.add_err( new myerror(linco,globs.err_komma_exp));
    		}
	}

	if(!error)
	{
		lcom=ml.gettoken();
    		result=check_token(lcom);


    		if(result.ier!=0)
    		{
    			error=true;
			myglobs.add_err( new myerror(linco,result.ier));
		}
	}


	if(!error)
	{

		lcom=ml.gettoken();

    		if(!lcom.equals("") && !lcom.equals(";"))
    		{
    			error=true;
    			myglobs.add_err( new myerror(linco,globs.err_syntax));
    		}

	}

	if(!error)
	{
		if((result.wert <= 15) && (result.wert >= 0)) code+=(result.wert<<4);
		else
		{
	 		error=true;
	 		myglobs.add_err( new myerror(linco,globs.err_invalid_num));
		}
	}

		ausgabe(code,false,error);
}
/**
 * Reached when the first token is no known mnemonic; a token starting with ; is a comment after a
 * label and just lists the address, anything else is an unknown-mnemonic error.
 */
void fail_handler(String coma)
{
String lcom="";

	if(coma.charAt(0)==';')
	{
		lcom=bin2hex(myglobs.get_adr());

		if(T3asm.myOptio.ListCheck.isSelected())
		out.println(""+ival(linco)+"  "+lcom+"        "+ml.S_myline);
	}
	else
	{
	 	if(T3asm.myOptio.ListCheck.isSelected())
		out.println(""+ival(linco)+" ???3         "+ml.S_myline);

		myglobs.add_err( new myerror(linco,globs.err_mneno_exp));
		invalid=true;
	}
}
void jumphandler(int oind)
{
	int code=0;
	int erg;
	boolean error=false;
	Mywert result;

	String lcom=ml.gettoken();

	if(lcom.equals(""))
	{
		error=true;
		myglobs.add_err( new myerror(linco,globs.err_syntax));
	}
	else
	{
		code=myglobs.get_hexa(oind);
				
		result=check_token(lcom);
		// An empty operand, an invalid number or an undefined label is rejected with its code.
		if(result.ier != 0){
		    error=true;
		    myglobs.add_err( new myerror(linco,result.ier));
		}
		else
		{
			// TRAP takes a number 0 to 15 in its low 4 bits and is accepted only while the
			// TrapCheck option is selected; otherwise it is reported as an unknown mnemonic.
			if(oind==globs.trap_op)
			{
				if(T3asm.myOptio.TrapCheck.isSelected())
				{
					if(result.wert < 0 || result.wert >15)
					{
					  error=true;
					  myglobs.add_err( new myerror(linco,globs.err_invalid_num));
					}
					else code|=result.wert;
				}
				else
				{
					error=true;
					myglobs.add_err( new myerror(linco,globs.err_mneno_exp));
				}
			}
				else
				{
				  
					// relative jump distance from the following instruction
					erg=result.wert-myglobs.get_adr()-2;

					// The distance must fit 12 signed bits. A jump at 0010 to 0100 gives
					// 0x100-0x10-2 = 238; one at 0020 to 0010 gives -18, stored as FEE.
					if((erg > 2047) || (erg < -2048))
					{
					error=true;
					myglobs.add_err( new myerror(linco,globs.err_invalid_offset));
					}
					else code|=(erg&0xfff);
				}

		}

	}

	if(!error)
	{
		lcom=ml.gettoken();

    		if(!lcom.equals("") && !lcom.equals(";"))
    		{
      		error=true;
			myglobs.add_err( new myerror(linco,globs.err_syntax));
    		}
	}

	ausgabe(code,false,error);
}
/**
 * Return and halt take no operands; only an end of line or a comment may follow.
 */
void rethalthandler(int oind)
{
	String lcom;
	boolean error=false;
	int code=myglobs.get_hexa(oind);



	lcom=ml.gettoken();

    	if(!lcom.equals("") && !lcom.equals(";"))
    	{
    		error=true;
		myglobs.add_err( new myerror(linco,globs.err_syntax));
    	}

	ausgabe(code,false,error);
}
/**
 * Encodes a load or store of the form Rd, offset(Rb) or Rd, (Rb): Rd goes into bits 0 to 3, Rb
 * into bits 4 to 7 and the offset from bit 8 up, so R1, 6(R2) without ByteOffset adds 1, 0x20 and
 * 0x600.
 */
void ldwstwhandler(int oind)
{

int code=0;
int erg;
boolean error=false;

Mywert result= new Mywert(0,false,globs.err_none);

String lcom=ml.gettoken();


	if(lcom.equals(""))
	{
		error=true;
    		myglobs.add_err( new myerror(linco,globs.err_reg_exp) );
    	}
	else
	{
		code=myglobs.get_hexa(oind);		
		erg=getreg(lcom);


		if(erg==65535)
		{
			error=true;
			myglobs.add_err( new myerror(linco,globs.err_reg_exp) );
		}
		else code|=erg;

	}
			
	if(!error)
	{
		lcom=ml.gettoken();
		if(!lcom.equals(","))
		{

			error=true;
			myglobs.add_err( new myerror(linco,globs.err_komma_exp) );
		}
	}


	if(!error)
	{
		lcom=ml.gettoken();

		// A token other than ( is taken as the offset, which must then be followed by (.
		if(!lcom.equals("("))
		{
			result=check_token(lcom);


			if(result.ier !=0)
			{
				error=true;
				myglobs.add_err( new myerror(linco,result.ier) );
			}
			else
			{
				lcom=ml.gettoken();

				if(!lcom.equals("("))
				{
					error=true;
					myglobs.add_err( new myerror(linco,globs.err_klauf_exp) );
				}
			}
		}
		else
		{
			// Without an offset the form (Rb) uses offset 0.
			result= new Mywert(0,false,globs.err_none);
		}
	}

	if(!error)
	{
		lcom=ml.gettoken();
		erg=getreg(lcom);

		if(erg==65535)
		{
			error=true;
			myglobs.add_err( new myerror(linco,globs.err_reg_exp) );
		}
		else code|=(erg<<4);
	}

	if(!error)   
	{
		lcom=ml.gettoken();
		if(!lcom.equals(")"))
		{

			error=true;
			myglobs.add_err( new myerror(linco,globs.err_klazu_exp) );
		}
	}


	if(!error)
	{
		lcom=ml.gettoken();
		if(!lcom.equals("") && !lcom.equals(";"))
		{
			error=true;
			myglobs.add_err( new myerror(linco,globs.err_syntax));
		}
	}

	
		// Offsets may go up to 31 with the ByteOffset option and up to 15 without it, and must not
		// be negative. A byte offset is halved and placed from bit 8 up: offset 6 adds 3*256 = $300,
		// and an odd offset 7 also gives 3. A word offset is placed as it is: 6 adds $600.
		if((result.wert > 31 && (T3asm.myOptio.ByteOffset.isSelected())) || (result.wert > 15 && !(T3asm.myOptio.ByteOffset.isSelected())) || (result.wert < 0))
		{
			error=true;
			myglobs.add_err( new myerror(linco,globs.err_invalid_num));
		}
		else if(T3asm.myOptio.ByteOffset.isSelected()) code+=(result.wert/2)*256;
		else code+=result.wert*256;



	ausgabe(code,false,error);
}

/**
 * Handles .STACK: records the register that .PUSH and .POP use as stack pointer; it emits no code
 * word and lists the line without address.
 */
private void stack_handler(int oind)

{
	boolean error=false;
	int erg;

	String lcom=ml.gettoken();

		erg=getreg(lcom);

		if(erg==65535)
		{
			error=true;
    			myglobs.add_err( new myerror(linco,globs.err_reg_exp) );
		}
		else stackreg=erg;


	if(!error)
	{
		lcom=ml.gettoken();
    		if(!lcom.equals("") && !lcom.equals(";"))
    		{
    			error=true;
			myglobs.add_err( new myerror(linco,globs.err_syntax));
    		}
	}
	// A bad register or trailing text marks the run invalid, and stackreg keeps its previous
	// value.
	if(error) invalid=true;

	if(T3asm.myOptio.ListCheck.isSelected())
	out.println(ival(linco)+"            "+ml.S_myline);

}

/**
 * Emits the single code word for the print-newline directive; trailing text makes it an error
 * line.
 */
private void newline_handler()

{
	boolean error=false;

	String lcom=ml.gettoken();


    		if(!lcom.equals("") && !lcom.equals(";"))
    		{
    			error=true;
			myglobs.add_err( new myerror(linco,globs.err_syntax));
    		}

	if(!error)
	{
		int code=myglobs.get_hexa(globs.prnewline_op);
		ausgabe(code,false,error);
	}
	else 	ausgabe(1,false,error);

}

/**
 * Expands .PUSH and .POP into two words and the print directives into one word with the register
 * in the low 4 bits. With stack register R15, PUSH R3 emits SUBI code plus 0x2F, then STW code
 * plus 0xF3 storing R3 at offset 0 from R15.
 */
private void pupo_handler(int oind)

{
	boolean error=false;
	int erg,code;

	String lcom=ml.gettoken();

		erg=getreg(lcom);

		if(erg==65535)
		{

			error=true;
    			myglobs.add_err( new myerror(linco,globs.err_reg_exp) );


		}
		else
		{


		lcom=ml.gettoken();
    		if(!lcom.equals("") && !lcom.equals(";"))
    		{
    		error=true;
		myglobs.add_err( new myerror(linco,globs.err_syntax));

    		}
		}

       if(!error)
	{
  	if(oind==globs.push_op)
    	{

		code=myglobs.get_hexa(globs.subi_op);

		// 0x20 places the immediate 2 in bits 4 to 7, the layout imedhandler uses, so the stack
		// pointer moves by one word.
		code=code+0x20+stackreg;
		ausgabe(code,false,error);

		// The source text is cleared so that the second word's listing line does not repeat the
		// source.
		ml.S_myline="";

		code=myglobs.get_hexa(globs.stw_op);

		code=code+16*stackreg+erg;
		ausgabe(code,false,error);
        }
        else
    	if(oind==globs.pop_op)
    	{
		// POP mirrors PUSH: it loads from the stack pointer first and then adds 2 back to it.
		code=myglobs.get_hexa(globs.ldw_op);
		code=code+16*stackreg+erg;
		ausgabe(code,false,error);

		ml.S_myline="";

		code=myglobs.get_hexa(globs.addi_op);
		code=code+0x20+stackreg;
		ausgabe(code,false,error);

		}
		else
		{
		code=myglobs.get_hexa(oind)+erg;
		ausgabe(code,false,error);
		}
    	}
else ausgabe(1,false,error);

}

/**
 * Emits the words of .DEFW; terms joined by + are added, and commas separate words. For .DEFW 5+3,
 * 7 the first word is 8 and the second is 7.
 */
private void defw_handler(Mywert result)
{
  boolean error=false,ende=false,first=true;
  Mywert result2;
        
  String lcom;


 while((!ende) && (!error))
 {
  lcom=ml.gettoken();

   if(lcom.equals("+"))
   {
    lcom=ml.gettoken();

    result2=check_token(lcom);

    // An empty operand, an invalid number or an undefined label is an error.
    if(result2.ier != 0) error = true;
    // The term is added even when it did not resolve; the error flag still ends the loop and
    // reports the line.
    result.wert+=result2.wert;
    lcom=ml.gettoken();
   }

   if(!lcom.equals("") && !lcom.equals(";"))
   {
    if(!lcom.equals(","))error=true;
    else
    {


      // The first word goes through ausgabe and gets a listing line; later words are stored and
      // counted directly, without listing lines.
      if(first){
      first=false;
      ausgabe(result.wert,false,false);
      }
      else {


      	lcom=bin2hex(result.wert);

    	OPS.insert_op(lcom,true,linco);


	myglobs.addto_adr(2);

      }



    lcom=ml.gettoken();
    if(!lcom.equals(""))
    {
      result =check_token(lcom);
      if(result.ier != 0 )
      {
        error = true;
      }
    }
    else error=true;
  }
  }
  else
  {
if(first)
{
  first=false;
  ausgabe(result.wert,false,false);
  
  }
else {


      	lcom=bin2hex(result.wert);

        OPS.insert_op(lcom,true,linco);

	myglobs.addto_adr(2);

}
   ende=true;
  }
 }



if(error)
{

invalid=true;

myglobs.add_err(new myerror(linco,globs.err_syntax));

}

}

void pseudohandler(int oind)
{
Mywert result=new Mywert(0,false,globs.err_none);
String lcom;




// Only directives taking a numeric operand read it here; the others parse their own operands, and
// for them result stays free of errors so the dispatch below runs.
if((oind!=globs.asc_op) && (oind!=globs.as0_op) && (oind!=globs.stack_op) && (oind!=globs.push_op) && (oind!=globs.pop_op) && (oind!=globs.prdez_op) && (oind!=globs.prhex_op) && (oind!=globs.prstr_op) && (oind!=globs.prnewline_op) && (oind!=globs.local_op) && (oind!=globs.nlocal_op) )
{
  lcom=ml.gettoken();
  result=check_token(lcom);
}

if(result.ier == 0)
{
  if(oind==globs.org_op)
  {

   myglobs.set_adr(result.wert);
   if((myglobs.get_adr() & 1) == 1)
                myglobs.addto_adr(1);
   lcom=bin2hex(myglobs.get_adr());
	if(T3asm.myOptio.ListCheck.isSelected())
   	out.println(""+ival(linco)+"  "+lcom+"      "+ml.S_myline);

    
    	// An origin entry, not a code word: code_file and out_simu_file read entries whose op flag
    	// is false as the new current address.
    	OPS.insert_op(lcom,false,linco);
  }
  else if(oind==globs.defs_op) defs_handler(result.wert);
  else if((oind==globs.asc_op) || (oind==globs.as0_op)) ascii_handler(oind);
  else if(oind==globs.equ_op)
  {   
  	// .EQU produces no code; its value was set in pass1, and the line only lists it in hex.
  	lcom=bin2hex(result.wert);
	if(T3asm.myOptio.ListCheck.isSelected())
  	out.println(""+ival(linco)+"        "+lcom+"  "+ml.S_myline);
  }
  else if(oind==globs.stack_op) stack_handler(oind);
  else if(oind==globs.local_op){

    myglobs.set_localbool(true);
    myglobs.set_locallevel(myglobs.get_locallevel()+1);
    lcom=bin2hex(myglobs.get_adr());

    if(T3asm.myOptio.ListCheck.isSelected())
  	out.println(""+ival(linco)+"        "+lcom+"  "+ml.S_myline);
  }
else if(oind==globs.nlocal_op)
  {
    myglobs.set_localbool(false);
    lcom=bin2hex(myglobs.get_adr());

    if(T3asm.myOptio.ListCheck.isSelected())
  	out.println(""+ival(linco)+"        "+lcom+"  "+ml.S_myline);
  }
else if((oind==globs.pop_op) || (oind==globs.push_op) || (oind==globs.prhex_op) || (oind==globs.prdez_op) ||(oind==globs.prstr_op) )pupo_handler(oind);
else if (oind==globs.prnewline_op) newline_handler();
  else defw_handler(result);

}
else
{
        // An operand that could not be resolved marks the line with ??? and counts as an
        // invalid-number error.
        if(T3asm.myOptio.ListCheck.isSelected())
	out.println(""+ival(linco)+" ???2       "+ml.S_myline);
  invalid=true;
  myglobs.add_err( new myerror(linco,globs.err_invalid_num));

}
}

/**
 * Emits one word per character between double quotes. With .ASCII every character gets a listing
 * line; with the other string directive only the first one does.
 */
void ascii_handler(int oind)
{
char let;
String lcom;


  // skip to the opening quote
  let=ml.getnextChar();
 
  while((let!='\0') && (let!='"')) 
  {
    let=ml.getnextChar();
  }
  // A line ending before the opening quote is a string error and emits nothing.
  if(let=='\0') 
  {
    myglobs.add_err( new myerror(linco,globs.err_string));
    }
  else
  {
 
    let=ml.getnextChar();
 
    boolean first=true;
    while ((let!='\0') && (let!='"'))
    {
    
      lcom=bin2hex(myglobs.get_adr());
 
      if(first) {
      	if(T3asm.myOptio.ListCheck.isSelected())
        out.print(""+ival(linco)+"  "+lcom+"  ");
      }
      else
      {

	if((oind==globs.asc_op) && T3asm.myOptio.ListCheck.isSelected()) out.print("      "+lcom+"  ");
      }
      // Each character is stored as its char value in a full word: A gives 0041.
      int wert=let;
      lcom=bin2hex(wert);
      
      if(first)
      {
      	first=false;
      	if(T3asm.myOptio.ListCheck.isSelected())
      	out.println(lcom+"  "+ml.S_myline);    
      	
      }
      else
      {

	if((oind==globs.asc_op) && T3asm.myOptio.ListCheck.isSelected()) out.println(lcom);
      }
      
    	    OPS.insert_op(lcom,true,linco);

	    myglobs.addto_adr(2);
      	    let=ml.getnextChar();
    
    }
        // A line that ends before the closing quote is reported, but the characters read so far
        // stay emitted.
        if (let=='\0') 
        {
           myglobs.add_err( new myerror(linco,globs.err_string));
        }


  }
}

/**
 * Reserves wert words, filling them with 1, 2, 3 up to wert, so .DEFS 3 emits 0001, 0002, 0003 and
 * advances the address by 6 like pass1.
 */
void defs_handler(int wert)
{
int i;
boolean error=false;
String lcom;

lcom=ml.gettoken();

    if(!lcom.equals("") && !lcom.equals(";"))
    {
    error=true;
	myglobs.add_err( new myerror(linco,globs.err_syntax));
    }

    	if(wert > 0)
    	{


		ausgabe(1,false,error);
		for(i = 2; i<=wert ; i++)
		{

		lcom=bin2hex(i);

    		OPS.insert_op(lcom,true,linco);

		myglobs.addto_adr(2);
		}

    	}
}
/**
 * Writes inname.rom and inname.ram in indir as address:code lines, followed by #label lines for
 * all labels; on an open failure any writer already opened is closed and nothing is written.
 */
void code_file(String onam)
{
PrintWriter out=null;
PrintWriter out2=null;
String coma="";
Labels lpoi=null;

        try{
            File oufi=new File(indir+inname+".rom");
            out=new PrintWriter(new FileWriter(oufi));

            File wfile1=new File(indir+inname+".ram");
            out2=new PrintWriter(new FileWriter(wfile1));
                    

        }
        	catch(Exception ex)
        	{
			if(out!=null) out.close();
			JOptionPane.showMessageDialog(contentPane,"Fehler - " + ex.getMessage());
			return;
        	}
	int adress=0;

        for(int i = 0; i < myglobs.opstop.size(); i++)
        {

        OPS opoi=(OPS)myglobs.opstop.get(i);

                  if(opoi.op==false)
                  {

                  	try{
                     		// An origin entry sets the byte address for the code words that follow
                     		// it.
                     		adress=Integer.parseInt(opoi.opco,16);
                        }
                        catch(Exception ex)
                        {
                        	System.out.println(ex.getMessage());
                        }
                  }
                  else
                  {

		String lcom=bin2hex(adress);

		// addresses below 0x8000 go to the ROM file, the rest to the RAM file
		if(lcom.charAt(0)<='7') out.print(lcom+':'+opoi.opco+'\n');
      		else
      		{
			// RAM addresses are written relative to 0x8000: a word at 8004 appears as 0004 in the
			// RAM file.
			lcom=bin2hex(adress-0x8000);
        		out2.print(lcom+":"+opoi.opco+'\n');
      		}

      		// Each code word advances the byte address by 2, matching ausgabe.
      		adress+=2;
      }
      }
      
      for(int i = 0; i < myglobs.labtop.size(); i++)
      {
      lpoi=(Labels)myglobs.labtop.get(i);
      
    
    coma=bin2hex(lpoi.wert);

	// Labels are listed with their absolute value, into the RAM file from 0x8000 up and into the
	// ROM file below.
	if(lpoi.wert>=0x8000) out2.print("#label   "+coma+"   "+lpoi.lab+'\n');
	else out.print("#label   "+coma+"   "+lpoi.lab+'\n');
      }

                  out.close();
                  out2.close();
}

 /**
  * Returns the labels sorted by name in ascending order by a selection sort over labtop, using the
  * done flag of each label to mark the ones already taken.
  */
 ArrayList sorter()
{
  Labels lpoi, fpoi;
  ArrayList soli=new ArrayList();
  int ind=0;

for(int i = 0; i < myglobs.labtop.size(); i++)
        {
        lpoi=(Labels)myglobs.labtop.get(i);
        // done flags left over from an earlier sort are cleared first, otherwise labels would be
        // missing from the result.
        lpoi.done=false;
        myglobs.labtop.set(i, lpoi);
        }

// selection sort: repeatedly pick the smallest label not yet taken
do 
{
fpoi=null;

 for(int j=0; j < myglobs.labtop.size() && fpoi==null; j++)
{
 
  lpoi=(Labels)myglobs.labtop.get(j);
   if(!lpoi.done) 
   { 
   		fpoi=lpoi;
   		ind=j;
   }

}
   



if(fpoi!=null)
{
  // The scan can start at ind because it is the first label not yet taken, and it keeps the
  // smallest name found.
  for(int i = ind; i < myglobs.labtop.size(); i++)
  {
     lpoi=(Labels)myglobs.labtop.get(i);
     if(!lpoi.done && lpoi.lab.compareTo(fpoi.lab) < 0) 
     { 
     	fpoi=lpoi;
        ind=i;
     }
  }

fpoi.done=true;

  myglobs.labtop.set(ind, fpoi);
  soli.add(fpoi);

}


} while(fpoi!=null);


return soli;

}





void labaus()

{
Labels lpoi;

String outstr,coma;
int lng;


if(invalid)
{
  out.println("");
  out.println("?????????????????????????????????????????");
  out.println("? Die Datei enthält leider Fehler       ?");
  out.println("? Die Opcodes könnten daher falsch sein ?");
  out.println("?????????????????????????????????????????");
  out.println("");

}

out.println("");
out.println("");
out.println("         Label und Equates");
out.println("         *****************");
out.println("");

 ArrayList fpoi=sorter();

for(int i = 0; i < fpoi.size(); i++)
{
	lpoi=(Labels)fpoi.get(i);
  	outstr=lpoi.lab;
    	lng=outstr.length();

	for(int j = lng ; j < 30; j++) outstr+=' ';
	// Labels get blanks and equates an equals sign before the value.
	if(lpoi.l_or_e) outstr+="   ";
	else outstr+=" = ";

  	coma=String.valueOf(lpoi.wert);

	lng=coma.length();
	for( int j=lng; j<7; j++) coma=' '+coma;
	outstr+=coma;
  	outstr+="   ";

  	coma=bin2hex(lpoi.wert);
	outstr+=coma+"   ";
  	coma=String.valueOf(lpoi.lin);
	lng=coma.length();
	for( int j=lng; j<6; j++) coma=' '+coma;

  	outstr+=coma;


  	if(lpoi.localv > 0)
  	{

  	coma=String.valueOf(lpoi.localv);
  	outstr+="   "+coma;

  	}

out.println(outstr);
}

}
}
