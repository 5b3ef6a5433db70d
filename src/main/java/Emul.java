/*
 * Emulates a 16-bit word machine in a Swing window: a loaded program lives in the int array mem
 * and is shown in ROM, RAM, register and MMU tables. one_step fetches the word at PC, dispatches
 * on its top nibble, then checks the breakpoint and step-over return address and serves any
 * pending interrupt. Go and Step over run runloop on a new thread until ende_pushed is set, while
 * the Interrupt button, the clock timer and terminal keys raise interrupts through intvec and
 * wait. Writes to the 0x7000 page reach the terminal, LEDs or MMU, and edi_mode keeps the table
 * listeners from treating program-driven cell updates as user edits.
 */
import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.Timer;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;

public class Emul extends JFrame {
  private static final long serialVersionUID = 1L;

  /**
   * All components are added to the content pane of this separate frame, which setup_emu positions
   * and Ende hides.
   */
  JFrame win = new JFrame("Emulator");

  static final int colw = 47;   // Spaltenbreite RAM und ROM

  /**
   * 411 rows show RAM upward from byte address 0x8000 and the last 20 rows show the top of RAM
   * from 0xff38, so 411 + 20 = 431 rows of five words each.
   */
  static final int RAM_rows = 431;
  /**
   * Base of the memory-mapped I/O page: putmem routes writes at DISP_ADR to termout and LED_ADR to
   * the LED display, while KEY_ADR and WHAT_ADR are the only addresses below 0x8000 writable
   * outside load mode and receive the key code and the interrupt source (1 Interrupt button, 2
   * clock, 3 key).
   */
  static final int  DISP_ADR = 0x7000;
  static final int  LED_ADR = DISP_ADR + 2;
  static final int  KEY_ADR = DISP_ADR + 4;
  static final int  WHAT_ADR = DISP_ADR + 10;

  Box mybox1 = Box.createHorizontalBox();   // alle Labels und Tabellen
  Box mybox2 = Box.createHorizontalBox();   // Buttons, Terminal, LEDs
  Box REGbox = Box.createHorizontalBox();
  Box RAMbox = Box.createHorizontalBox();
  Box ROMbox = Box.createHorizontalBox();
  Box MMUbox = Box.createHorizontalBox();

  Box Butbox = Box.createVerticalBox();
  Box Butbox2 = Box.createVerticalBox();

  JScrollPane Scro1 = new JScrollPane();   // ROM
  JScrollPane Scro2 = new JScrollPane();   // RAM
  JScrollPane Scro3 = new JScrollPane();   // Terminal

  JButton GoBut = new JButton();
  JButton StepBut = new JButton();
  JButton StopBut = new JButton();
  JButton StoverBut = new JButton();
  JButton ClterBut = new JButton();
  JButton InterBut = new JButton();
  JButton ClockBut = new JButton();
  JButton EndeBut = new JButton();
  JButton PC0But = new JButton();
  JButton ClramBut = new JButton();

  JCheckBox BreakCheck = new JCheckBox("Break on Error?", false);
  JCheckBox ROCheck = new JCheckBox("RO?", true);

  JPanel panel1 = new JPanel();                   // Buttons
  JPanel panel2 = new JPanel();
  JPanel Carbox = new JPanel();
  Graphics pgra;

  // fuer LEDS, Anzeige
  JPanel panel3 = new JPanel() {
    public void paintComponent(Graphics g) {
      pgra = g;
      pleds(pgra);
    }
  };

  // das Terminal zum Editieren
  MyJTextArea Termi = new MyJTextArea(this, "");

  JLabel CarryLabel = new JLabel("Carry=?", JLabel.CENTER);

  JTable REGnam = new namTab(this, 19, 1, 35);
  JTable REGtab = new tabTab(this, 19, 1, colw);
  JTable ROMnam = new namTab(this, 40, 1, colw);
  JTable ROMtab = new tabTab(this, 40, 5, colw);
  JTable RAMnam = new namTab(this, RAM_rows, 1, colw);
  JTable RAMtab = new tabTab(this, RAM_rows, 5, colw);
  JTable MMUnam = new namTab(this, 16, 1, 25);
  JTable MMUtab = new tabTab(this, 16, 1, colw);

  Box.Filler Fill1 = new Box.Filler(new Dimension(5, 5), new Dimension(5, 5),
      new Dimension(5, 5));
  Box.Filler Fill2 = new Box.Filler(new Dimension(10, 10), new Dimension(10, 10),
      new Dimension(10, 10));

  /**
   * Fires every 1000 ms once started by the clock button; its listener, added in the constructor,
   * requests an interrupt on each tick.
   */
  Timer mytimer = new Timer(1000, null);

  /**
   * Word-indexed memory: a byte address below 0x8000 lands at adr>>1 and one from 0x8000 at
   * ((adr-0x8000)>>1)|0x8000, so program words use indices 0..0x3FFF and 0x8000..0xBFFF.
   */
  int[] mem = new int[0x10000];
  /**
   * Indexed by byte address; setup_emu records the source line of each loaded word so marker and
   * the breakpoint test in one_step can turn a PC into an editor line.
   */
  int[] lines = new int[0x10000];                                    // fuer Zeilennummern
  /**
   * Indices 0-15 are R0-R15 and index 18 mirrors EPC for display; R15 receives the return address
   * of JSR and BRSI.
   */
  int[] regs = new int[19];
  /**
   * One entry per 4 KiB page chosen by the top nibble of an address; mapadr uses only the top
   * nibble of each entry.
   */
  int[] MMU = new int[16];
  /**
   * Offsets of the seven segments inside a digit box, filled by init_koords; koorb true means a
   * horizontal segment.
   */
  int[] koorx = new int[7];
  int[] koory = new int[7];
  boolean[] koorb = new boolean[7];
  /**
   * PC is a byte address advanced by 2 per instruction and opco is the word last fetched (shown as
   * IR); ISR is the direct interrupt target, or the base of a vector table of words when traps are
   * enabled.
   */
  int PC, PC_old, EPC, temp, opco, ISR = 0x100;
  int LEDS = 0;
  boolean carry;
  int oldline, breakline;                                     // markierte Zeile, Haltepunkt-Zeile im ASM
  /**
   * Set from the event thread (Stop, Ende, window closing) and by HALT, breakpoints and aborting
   * errors; the runloop thread reads it before every instruction, hence volatile.
   */
  volatile boolean ende_pushed;                               // nur zum Beenden
  /**
   * Passed as the abort flag to putwait for odd addresses and refused ROM writes.
   */
  boolean errswi = false;                                     // Abbruch bei Fehler
  /**
   * -1 when no step-over target is pending; otherwise one_step ends the run when PC reaches it.
   */
  int ret_adr;   // fuer RET
  boolean gobool; // fuer Go und Step over
  boolean load_mode;      // fuer Loader
  boolean edi_mode;       // fuer "Edit Mode"
  boolean term_ready;     // fuer Terminal
  int act_lind;           // index im STRING
  /**
   * Set to 0 by the Interrupt button, timer and keys, or to the low nibble of a trap instruction;
   * one_step serves it after the current instruction and resets it to -1.
   */
  volatile int intvec;    // Nummer des Interrupts, -1 = keiner
  /**
   * Makes runloop sleep 200 ms before its next step; set by interrupt sources and by putwait.
   */
  volatile boolean wait;
  /**
   * Character latched by termout for the next output write; 255 means nothing latched.
   */
  char oldchar = 255;

  Thread t;  // fuer runloop()

  public Emul() {

	  // Segment coordinates must be filled before panel3 first paints the LED digits.
	  init_koords();
	 
	  win.getContentPane().setLayout(new BorderLayout());
	  
    // Closing the emulator window stops a running loop and the clock, gives editing back to the
    // assembler editor and clears both line highlights.
    win.addWindowListener(new WindowAdapter() {
    	public void windowClosing(WindowEvent e) { 
				// fuers Editieren
				if(T3asm.myemuerr.win.isShowing()) { T3asm.myemuerr.win.setVisible(false);}
   	   	T3asm.myframe.get_pane().setEditable(true);
				if(breakline != -1) { setcolor(breakline,Color.black); }
				if(oldline != -1) { setcolor(oldline,Color.black); }
				ende_pushed = true;
				ClockBut.setText("Start Clock");
				mytimer.stop();		      	
      }
    } );
	  
	  // Inhalt der 1. Spalte 
	  REGnam.setValueAt("R0", 0, 0);
	  REGnam.setValueAt("R1", 1, 0); 
	  REGnam.setValueAt("R2", 2, 0); 
	  REGnam.setValueAt("R3", 3, 0);
	  REGnam.setValueAt("R4", 4, 0);
	  REGnam.setValueAt("R5", 5, 0);
	  REGnam.setValueAt("R6", 6, 0);
	  REGnam.setValueAt("R7", 7, 0);
	  REGnam.setValueAt("R8", 8, 0);
	  REGnam.setValueAt("R9", 9, 0);
	  REGnam.setValueAt("R10", 10, 0);
	  REGnam.setValueAt("R11", 11, 0);
	  REGnam.setValueAt("R12", 12, 0);
	  REGnam.setValueAt("R13", 13, 0);
	  REGnam.setValueAt("R14", 14, 0);
	  REGnam.setValueAt("R15", 15, 0);
	  REGnam.setValueAt("PC", 16, 0);
	  REGnam.setValueAt("IR", 17, 0);
	  REGnam.setValueAt("EPC", 18, 0);
	  
	  // Inhalt der MMU-Spalte
	  for(int idx = 0; idx < 16; idx++) {
	  	String Sadre = Integer.toString(idx);
	  	MMUnam.setValueAt(Sadre, idx, 0);
	  	if(idx != 7){ Sadre = "0000"; MMU[idx] = 0; }
	  	else { Sadre = "7000"; MMU[idx] = 0x7000; }
	  	MMUtab.setValueAt(hexs(Sadre), idx, 0);
	  }

	  // ein ActionListener fuer REG-Tabelle
   	  REGtab.getModel().addTableModelListener(new TableModelListener() {
   		  public void tableChanged(TableModelEvent e) {
   		  	Mywert erg;
   		  	int wert,co,ro;
   		  	String stri;
   		  	
   		  	if(edi_mode) {
   		  		ro = e.getFirstRow();
   		  		co = e.getColumn();
   		  		stri = (String)REGtab.getValueAt(ro,co);
   		  		if(stri == null) {
   		  			stri = "";
   		  		}
   		  		if(stri.length() > 0) {
   		  			erg = T3asm.myframe.check_token(stri);
   		  			if(erg.ier != 0) {
   		  				System.out.println(" FEHLER!");
   		  				wert = regs[ro];
   		  			} else {
   		  				wert = erg.wert;
   		  			}
   		  			// Rows 0–15 are R0–R15, row 16 is PC, row 17 IR and row 18 EPC.
   		  			if(ro < 16) {
   		  				regs[ro] = wert;
   		  			} else if (ro == 16){
   		  				PC = wert;
   		  			} else if (ro == 18){
   		  				EPC = wert;
   		  				regs[18] = EPC;
   		  			} else {
   		  				// Row 17 (IR) edits opco, the word shown as the current instruction.
   		  				opco = wert;
   		  			}
   		  		}
   		  		// Anzeige editieren
   		  		if(ro < 16) {
   		  			stri = FrameGasm.bin2hex(regs[ro]);
   		  		} else if (ro == 16){
   		  			stri = FrameGasm.bin2hex(PC);
   		  		} else if (ro == 18){
   		  			stri = FrameGasm.bin2hex(EPC);
   		  		} else {
   		  			stri = FrameGasm.bin2hex(opco);
   		  		}
   		  		edi_mode = false;
	  			REGtab.setValueAt(hexs(stri),ro,0);
	  			edi_mode = true;
   		  	}
		  }	  						  
   	  });
   	  
   	  
   	  // ein ActionListener fuer ROM-Tabelle
   	  ROMtab.getModel().addTableModelListener(new TableModelListener() {
   		  public void tableChanged(TableModelEvent e) {
   		  	Mywert erg;
   		  	int wert,co,ro;
   		  	String stri;
   		  	
   		  	if(edi_mode) {
   		  		ro = e.getFirstRow();
   		  		co = e.getColumn();
   		  		stri = (String)ROMtab.getValueAt(ro,co);
   		  		if(stri == null) {
   		  			stri = "";
   		  		}
   		  		if(stri.length() > 0) {
   		  			erg = T3asm.myframe.check_token(stri);
   		  			if(erg.ier != 0) {
   		  				System.out.println(" FEHLER!");
   		  				wert = mem[5*ro+co];
   		  			} else {
   		  				wert = erg.wert;
   		  			}
   		  			mem[5*ro+co] = wert;
   		  		}
   		  		// Anzeige editieren
  		  		stri = FrameGasm.bin2hex(mem[5*ro+co]);
		  		edi_mode = false;
	  			ROMtab.setValueAt(hexs(stri),ro,co);
	  			edi_mode = true;
   		  	}
		  }	  						  
   	  });
   	  
   	 
   	  // ein ActionListener fuer RAM-Tabelle
   	  RAMtab.getModel().addTableModelListener(new TableModelListener() {
   		  public void tableChanged(TableModelEvent e) {
   		  	Mywert erg;
   		  	int wert,ladre,co,ro;
   		  	String stri;

					if(edi_mode) {
   		  		ro = e.getFirstRow();
   		  		co = e.getColumn();
   		  		// Rows below 411 cover word indices 0x8000..0x8806, and the last 20 rows cover
   		  		// 0xBF9C..0xBFFF: row 411 column 0 is 0xBF9C (byte address 0xFF38) and row 430
   		  		// column 4 is 0xBFFF.
   		  		if(ro < 411) {
   		  			ladre = 0x8000 + 5*ro + co;
   		  		} else {
   		  			ladre = 0xbf9c + 5*(ro - RAM_rows + 20) + co;
   		  		}
   		  		stri = (String)RAMtab.getValueAt(ro,co);
   		  		if(stri == null) {
   		  			stri = "";
   		  		}
   		  		if(stri.length() > 0) {
   		  			erg = T3asm.myframe.check_token(stri);
   		  			if(erg.ier != 0) {
   		  				System.out.println(" FEHLER!");
   		  				wert = mem[ladre];
   		  			} else {
   		  				wert = erg.wert;
   		  			}
   		  			// Edits write mem directly, so they bypass putmem, the MMU and the I/O page.
   		  			mem[ladre] = wert;
   		  		}
	  			// Anzeige editieren
  		  		stri = FrameGasm.bin2hex(mem[ladre]);
		  		edi_mode = false;
	  			RAMtab.setValueAt(hexs(stri),ro,co);
	  			edi_mode = true;
   		  	}
		  }	  						  
   	  });
   	  
   	  // Objekte layouten ----------------------------------
   	  
   	  int AY = 287;
	  Scro1.setPreferredSize(new Dimension(301,AY));
	  Scro1.setMaximumSize(new Dimension(301,AY));
	  Scro2.setPreferredSize(new Dimension(301,AY));
	  Scro2.setMaximumSize(new Dimension(301,AY));

	  ROMbox.add(ROMnam);
	  ROMbox.add(ROMtab);

	  Scro1.getViewport().add(ROMbox);

	  RAMbox.add(RAMnam);
	  RAMbox.add(RAMtab);
	  Scro2.getViewport().add(RAMbox);

	  REGbox.add(REGnam);
	  REGbox.add(REGtab);
	  
	  MMUbox.add(MMUnam);
	  MMUbox.add(MMUtab);
	  
	  // REG-Tabelle ueber Carry-Label packen
	  Carbox.setLayout(new BorderLayout());
	  Carbox.add(REGbox,"North");
	  Carbox.add(CarryLabel,"South");	
	  
	  // jetzt kommen die Spalten
	  mybox1.add(Carbox);
	  mybox1.add(Fill1);
	  mybox1.add(Scro1);
	  mybox1.add(Fill2);
	  mybox1.add(Scro2);
	  mybox1.add(MMUbox);

	  panel1.setLayout(new GridLayout(4,2,10,15));
	  Font myfont = new Font("Times Roman", Font.BOLD, 10);

	  GoBut.setFont(myfont);
	  GoBut.setPreferredSize(new Dimension(60,25));
	  GoBut.setMaximumSize(new Dimension(60,25));
	  GoBut.setText("Go");
	  // Each press starts a new thread running runloop with gobool true; runloop itself disables
	  // Go, Step and Step over until it returns.
	  GoBut.addActionListener(new ActionListener() {
		  public void actionPerformed(ActionEvent e) {
			  gobool = true;
			  t = new Thread() {
				public void run() { runloop(); }
			  }; 
 			  t.start();		  
		  }	  	  
	  });
	  panel1.add(GoBut, null);
	   
	  StepBut.setPreferredSize(new Dimension(60,25));
	  StepBut.setMaximumSize(new Dimension(60,25));
	  StepBut.setFont(myfont);
	  StepBut.setText("Step");
 	  // Runs exactly one instruction on the event thread and marks its source line.
 	  StepBut.addMouseListener(new MouseAdapter() {
        public void mousePressed(MouseEvent e) {
        	one_step(true);
        }
	  });
	  panel1.add(StepBut, null);

	  StopBut.setPreferredSize(new Dimension(60,25));
	  StopBut.setMaximumSize(new Dimension(60,25));
	  StopBut.setFont(myfont);
  	  StopBut.setText("Stop");
	  StopBut.addActionListener(new ActionListener() {
		  public void actionPerformed(ActionEvent e) {
			  // Only sets the flag; the loop stops after the instruction it is executing.
			  ende_pushed = true;		  
		  }	  	  
	  });
	  panel1.add(StopBut, null);
	  
	  StoverBut.setMinimumSize(new Dimension(80,25));
	  StoverBut.setPreferredSize(new Dimension(80,25));
	  StoverBut.setMaximumSize(new Dimension(80,25));
	  StoverBut.setFont(myfont);
	  StoverBut.setText("Step over");
	  // Same thread start as Go, but gobool false makes runloop step over a JSR or take a single
	  // step.
	  StoverBut.addActionListener(new ActionListener() {
		  public void actionPerformed(ActionEvent e) {
			  gobool = false;
			  t = new Thread() {
				public void run() { runloop(); }
			  }; 
 			  t.start();			  
		  }	  	  
	  });
	  panel1.add(StoverBut, null);

	  EndeBut.setPreferredSize(new Dimension(60,25));
	  EndeBut.setMaximumSize(new Dimension(60,25));
	  EndeBut.setFont(myfont);
  	  EndeBut.setText("Ende");
	  // Besides everything the window-closing handler does, this also hides the emulator window.
	  EndeBut.addActionListener(new ActionListener() {
		  public void actionPerformed(ActionEvent e) {
		    T3asm.myEmul.win.setVisible(false);
				if(T3asm.myemuerr.win.isShowing()) { T3asm.myemuerr.win.setVisible(false);}
   	   	T3asm.myframe.get_pane().setEditable(true);
				if(breakline != -1) { setcolor(breakline,Color.black); }
				if(oldline != -1) { setcolor(oldline,Color.black); }
				ende_pushed = true;
				ClockBut.setText("Start Clock");
				mytimer.stop();		      	
			}	  	  
	  });
	  panel1.add(EndeBut, null);
	  
	  PC0But.setPreferredSize(new Dimension(60,25));
	  PC0But.setMaximumSize(new Dimension(60,25));
	  PC0But.setFont(myfont);
  	  PC0But.setText("PC=0");
	  // Stops the clock, resets PC and marks the source line of address 0.
	  PC0But.addActionListener(new ActionListener() {
		  public void actionPerformed(ActionEvent e) {
			  	ClockBut.setText("Start Clock");
				mytimer.stop();		      	
				PC = 0;
				REGtab.setValueAt("0x0000",16,0);
		    marker(PC);
		  }	  	  
	  });
	  panel1.add(PC0But, null);
	  
	  BreakCheck.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ev) {
         	// The flag is toggled rather than read from the box; it starts false, matching the
         	// unchecked box.
         	errswi = !errswi;
        }
	  });
	  panel1.add(BreakCheck, null);

	  Butbox.add(new Box.Filler(new Dimension(10,10), new Dimension(130,10), new Dimension(160,10)));
	  Butbox.add(panel1);
	  Butbox.add(new Box.Filler(new Dimension(10,10), new Dimension(130,90), new Dimension(160,90)));
	  
	  ClterBut.setPreferredSize(new Dimension(100,25));
	  ClterBut.setMaximumSize(new Dimension(160,25));
	  ClterBut.setFont(myfont);
  	  ClterBut.setText("Clear Disp");
	  ClterBut.addActionListener(new ActionListener() {
		  public void actionPerformed(ActionEvent e) {
		      Termi.setText("");
		  }	  	  
	  });
	  Butbox2.add(ClterBut, null);
	  Butbox2.add(new Box.Filler(new Dimension(100,20), new Dimension(100,20), 
			  new Dimension(160,20)));

	  InterBut.setPreferredSize(new Dimension(100,25));
	  InterBut.setMaximumSize(new Dimension(160,25));
	  InterBut.setFont(myfont);
  	  InterBut.setText("Interrupt");
  	  InterBut.setEnabled(false);
	  // Stores source code 1 at WHAT_ADR, requests vector 0 and disables itself until an RTI (top
	  // nibble 14) enables it again; wait gives a running loop a 200 ms pause.
	  InterBut.addActionListener(new ActionListener() {
		  public void actionPerformed(ActionEvent e) {
				  wait = true;
				  intvec = 0;
				  putmem(WHAT_ADR,1,false);
				  InterBut.setEnabled(false);				  
		  }	  	  
	  });
	  Butbox2.add(InterBut, null);
	  
	  // Timer vorbereiten
	  mytimer.stop();		      	
	  mytimer.setRepeats(true);
	  // Each tick requests interrupt 0 with source code 2 and disables the Interrupt button, so
	  // button and key interrupts are refused until RTI.
	  mytimer.addActionListener(new ActionListener() {
		  public void actionPerformed(ActionEvent e) {
				  wait = true;
				  intvec = 0;
				  putmem(WHAT_ADR,2,false);
				  InterBut.setEnabled(false);				  
		  }	  	  
	  });
	  
	  ClockBut.setPreferredSize(new Dimension(100,25));
	  ClockBut.setMaximumSize(new Dimension(160,25));
	  ClockBut.setFont(myfont);
  	  ClockBut.setText("Start Clock");
  	  ClockBut.setEnabled(false);
	  // Toggles the clock; the button only becomes usable after setup_emu has loaded a program.
	  ClockBut.addActionListener(new ActionListener() {
		  public void actionPerformed(ActionEvent e) {
			  if(mytimer.isRunning()) {
			  	mytimer.stop();
	  	        ClockBut.setText("Start Clock");
			  } else {
			  	mytimer.start();
			  	ClockBut.setText("Stop Clock");
			  }
		  }	  	  
	  });
	  Butbox2.add(ClockBut, null);
	  	
	  // Termi starts read-only while RO? starts checked, so unchecking the box makes the terminal
	  // editable, which lets typed keys raise interrupts.
	  ROCheck.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent ev) {
        	Termi.setEditable(!Termi.isEditable());
         }
	  });
	  Butbox2.add(ROCheck, null);
	  
	  panel2.add(Butbox2);
	  Scro3.setPreferredSize(new Dimension(270, 150));
	  Scro3.getViewport().add(Termi);
	  panel2.add(Scro3,null);
	  ClramBut.setPreferredSize(new Dimension(100,25));
  	  ClramBut.setText("Clear RAM");
	  // Zeroes word indices 0x8000..0xFFFF and blanks every RAM cell; edi_mode is off meanwhile,
	  // otherwise the listener would turn each blank cell back into a hex value.
	  ClramBut.addActionListener(new ActionListener() {
		  public void actionPerformed(ActionEvent e) {
		  	 int co,ro;
  		  	 edi_mode = false; 
 			 for(ro = 0x8000; ro < 0x10000; ro++) {
 			 	mem[ro] = 0;
 			 }
			 for(ro = 0; ro < RAM_rows; ro++) {
  		  		for(co = 0; co < 5; co++) {
  		  		  RAMtab.setValueAt("",ro,co);
      			}
	  		 }
  		  	 edi_mode = true;
		  }	  	  
	  });
	  panel3.add(ClramBut,null);
	  mybox2.add(Butbox);
	  mybox2.add(panel2);
	  mybox2.add(panel3); 	
 
	  
	  win.getContentPane().add(mybox1,"North");
	  win.getContentPane().add(mybox2,"South");
   	  
  } // end constructor 


  /**
   * Draws one digit at (x0, y0): a 30x50 green frame, then the red segments whose bits are set in
   * the pattern chosen for iwert; bit i selects segment i from koorx, koory and koorb, and each
   * segment is a 16-pixel line. Values outside 0..15 get pattern 0 and show only the frame.
   */
  private void sise(int x0, int y0, int iwert, Graphics g) {
	  // zeichnet einen 7-Segment-Hex-Char
	  int i,wert;
	
	  switch(iwert) {
	  	case 0: wert = 125; break;
	  	case 1: wert = 96; break;
	  	case 2: wert = 55; break;
	  	case 3: wert = 103; break;
	  	case 4: wert = 106; break;
	  	case 5: wert = 79; break;
	  	case 6: wert = 95; break;
	  	case 7: wert = 97; break;
	  	case 8: wert = 127; break;
	  	case 9: wert = 111; break;
	  	case 10: wert = 123; break;
	  	case 11: wert = 94; break;
	  	case 12: wert = 29; break;
	  	case 13: wert = 118; break;
	  	case 14: wert = 31; break;
	  	case 15: wert = 27; break;
	  	default: wert = 0;
	  }	  
	  g.setColor(Color.green);
	  g.drawLine(x0, y0, x0 + 30, y0);
	  g.drawLine(x0 + 30, y0, x0 + 30, y0 + 50);
	  g.drawLine(x0 + 30, y0 + 50, x0, y0 + 50);
	  g.drawLine(x0, y0 + 50, x0, y0);
	  g.setColor(Color.red);
	  // Halving wert each pass tests bits 0 to 6 in turn.
	  for(i = 0; i < 7; i++) {
	  	if((wert & 1) == 1) {
	  		if(koorb[i]) { 
	  			g.drawLine(x0 + koorx[i], y0 + koory[i], x0 + koorx[i] + 16, y0 + koory[i]); 
	  		} else { 
	  			g.drawLine(x0 + koorx[i], y0 + koory[i], x0 + koorx[i], y0 + koory[i] + 16);
	  		 }
	  	}
	  	wert = wert / 2;
	  }
  } // end sise
  
  
  /**
   * Shows LEDS as four hex digits in a 2x2 grid below ClramBut: 0x12ab shows 1 2 on top and a b below.
   */
  final void pleds(Graphics g) {
	// Digits are drawn below the Clear RAM button; putmem repaints exactly this region when
	// LED_ADR is written.
	int top = ClramBut.getY() + ClramBut.getHeight();
	g.setColor(Color.lightGray);
	g.fillRect(0, top + 1, panel3.getWidth(), panel3.getHeight());
	sise(2, top + 5, (LEDS >> 12) & 0xf, g);
	sise(42, top + 5, (LEDS >> 8) & 0xf, g);
	sise(2, top + 65, (LEDS >> 4) & 0xf, g);
	sise(42, top + 65, (LEDS & 0xf), g);
  } // end pleds
  
  
  /**
   * Restores the previous highlight to black, then highlights the line of PCADR green unless it is
   * the breakpoint line, in which case oldline keeps its earlier value.
   */
  private void marker(int PCADR) {
	  // setzt Marke den PC
	  if(oldline != -1) {
		  setcolor(oldline,Color.black);
	  }
	  if(lines[PCADR] != breakline) {
		  oldline = lines[PCADR];
		  setcolor(oldline,Color.green);
	  }
  } // end marker
  
  
  /**
   * Appends the message with the address in hex and decimal to the error list, shows the error
   * window and sets wait so a running loop pauses 200 ms.
   */
  private void putwait(String stri, int adr, boolean abbruch) {
    // traegt die Fehlermeldung in die Fehlerliste ein und zeigt sie an
	  // abbruch == true --> Abbruch Run
	  String coma = hexs(FrameGasm.bin2hex(adr));
	  wait = true;
	  T3asm.myemuerr.ErrVec
		.add("??? " + stri + " - Adresse= " + coma + "  (" + adr + ")  ???");
	  T3asm.myemuerr.ErrList.setListData(T3asm.myemuerr.ErrVec);
	  if(!T3asm.myemuerr.win.isShowing()) {
	 	  T3asm.myemuerr.win.setVisible(true);
	  }
	  System.out.println(stri);
	  // PC-2 als Zeilenmarker ???
	  if(abbruch) {
		  ende_pushed = true;
		  marker(PC-2);		 
	  }
  } // end putwait

    
  /**
   * Runs on its own thread for Go and Step over and leaves the three step buttons disabled until
   * it returns.
   */
  final void runloop() {
	// fuehrt die Run-Funktion aus
	  GoBut.setEnabled(false);
	  StepBut.setEnabled(false);
	  StoverBut.setEnabled(false);
	  ende_pushed = false;
	  if(gobool) {    // es geht um Go
		  if(oldline != -1) {
			  setcolor(oldline,Color.black);
			  oldline = -1;
		  }
		  // Loops until ende_pushed is set by Stop, Ende, window closing, HALT, a breakpoint or an
		  // aborting error; one_step(false) skips line marking, so the editor stays still during
		  // Go.
		  while(!ende_pushed) {
			  if(wait) { 
				  try {  Thread.sleep(200); }
				  catch(InterruptedException ex){}
				  wait = false;
			  } 
			  one_step(false);
		  }
	  } else {     // Step-over
		  // Only a JSR (top nibble 9) runs to completion: ret_adr = PC+2 is the value JSR stores
		  // in R15, e.g. a JSR at 0x0020 sets ret_adr 0x0022, and one_step ends the loop when PC
		  // returns there. Any other instruction is a single step.
		  if((fetch(PC) & 0xf000) == 0x9000) {     // Naechste Instruktion ist JSR
			  if(oldline != -1) {
				  setcolor(oldline,Color.black);
				  oldline = -1;
			  }
			  ret_adr = PC + 2;
			  while(!ende_pushed) {
				  if(wait) { 
					  try {  Thread.sleep(200); }
					  catch(InterruptedException ex){}
					  wait = false;
				  }
				  one_step(false);
			  }
			  // The run ends on the return address or a breakpoint; the line is marked unless it
			  // is the breakpoint, which keeps its own color.
			  if(lines[PC] != breakline) {
				  oldline = lines[PC];
				  setcolor(oldline,Color.green);
			  }
			  // Cleared so later runs do not stop at this address.
			  ret_adr = -1;
		  } else {
			  one_step(true);
		  }
	  }	  
	  GoBut.setEnabled(true);
	  StepBut.setEnabled(true);
	  StoverBut.setEnabled(true);
  } // end runloop


  /**
   * Reports the word in opco at PC without ending the run, regardless of errswi.
   */
  private void flag_invalid_op() {
	// Opcode unbekannt
	String stri1 = FrameGasm.bin2hex(opco);
	putwait(" Falscher Opcode - $" + stri1,PC,false);
  } // end flag_invlalid

  
  /**
   * Bit 9 clear clears the terminal; bit 9 set with bit 8 clear latches the low byte; bit 9 and
   * bit 8 set print the low byte only if it equals the latched one. Writing 0x241 then 0x341
   * prints 'A' once, and repeating 0x341 prints nothing until a new latch.
   */
  private void termout(int data) {
	// ascillige Zeichen von PUTMEM auf Termi ausgeben
	char[] let = new char[1];
	StringBuffer strib;
	int len;
	if((data & 0x200) == 0) {     // terminal loeschen
		Termi.setText("");
		term_ready = false;
		oldchar = 255;
	}
	else {
		if((data & 0x100) == 0) {   // data lesen
			term_ready = true;      
			oldchar = (char)(data & 0xff);   // bei RO?-Termi
		} else {         // ready setzen
			// term_ready allows one printed character per latch.
			if(term_ready) {    // 1-Dispatch pro String	
				let[0] = (char)(data & 0xff);
				if(let[0] == oldchar) {
					// A backspace removes the last terminal character instead of being appended;
					// an empty terminal is left alone.
					if(let[0] == 0x8) {    // Backspace
						strib = new StringBuffer(Termi.getText());
						if(strib.length() > 0) {
  					  strib.deleteCharAt(strib.length() - 1);
  					  Termi.setText(new String(strib));
						}
          }
					else {    
          	// Carriage return is turned into a line feed so JTextArea starts a new line.
          	if(let[0] == 0xd) {
          		let[0] = 0xa;
          	}  
         	Termi.append(new String(let));
					}
					// With RO? unchecked the caret follows the output, so later keys arrive at the
					// end.
					if(!ROCheck.isSelected()) {
						len = Termi.getText().length();
  	  				Termi.setSelectionStart(len);
					}
					term_ready = false;
				}	
			}
		}
    }
  } // end termout
  
  
  /**
   * With opco 0x0803 and R3 = 0xFFFE, what is 0 and the sign extension prints -2; what 1 prints
   * the same register in hex with a 0x prefix; what values above 3 print nothing.
   */
  void debug_proce() {
	// die Debug-Operationen ausfuehren
	// $08wr: w = 0 int, 1 hex, 2 string, 3 CR; r = Register

	int sou = opco & 0xf00;
	String stri;
    int what;
    if(sou != 0x800) { flag_invalid_op(); }    // zur Zeit .Dbg
    else {
    sou = (opco & 0xf);   // regs Nummer
    what = (opco & 0xf0) >> 4;  // welche Aktion
    int wert = regs[sou];
    if(what == 0) {    // int, mit Vorzeichen
    	sou = wert;
    	if((sou & 0x8000) != 0) { sou = sou | 0xffff0000; }
    	stri = String.valueOf(sou);
    	Termi.append(stri);
    } else if (what == 1) {    // Hex
    	stri = FrameGasm.bin2hex(wert);
    	stri = "0x" + stri;
		Termi.append(stri);
	} else if (what == 2) {    // String im RO-Termi
		stri = "";                    // String drucken     
		// Prints the low byte of consecutive words from the address in the register until a zero
		// byte, so each character takes one word.
		char let = (char)(fetch(wert) & 0xff);
    	while(let != 0) {
    		stri = stri + let;
    		wert = wert + 2;    //  Achtung word support
    		let = (char)(fetch(wert) & 0xff);
    	}
		Termi.append(stri);
	} else if (what == 3) {    // Neue Zeile ausgeben !!!
		Termi.append("\n");
	}
    }
  } // end debug_proce

  
  /**
   * The top nibble of the address picks an MMU entry whose top nibble replaces it, keeping the low
   * 12 bits: with MMU[1] = 0x3000, 0x1ABC maps to 0x3ABC.
   */
  private int mapadr(int adr) {
	int ind,wert;
								
	ind = (adr & 0xf000) >> 12;
	wert = (MMU[ind] & 0xf000) + (adr & 0xfff);
	return wert;
  } // end mapadr
	
	
  /**
   * Odd addresses are reported and end the run only when errswi is set; the read still proceeds
   * with the shifted address. When MMU mapping is on, mapped addresses 0x7010..0x702F read MMU
   * entries instead of memory, e.g. 0x7012 reads MMU[1].
   */
  int fetch(int adr) {
	// get a word aus mem, Adresse wird bei MMU gemappt 
    String coma;
	int ladre,wert,ind;


	// von nun an gehen nur noch Worte
	if(adr % 2 == 1) { 
		coma = "FETCH - Ungerade Adresse";
		putwait(coma,adr,errswi);
	}
	if(T3asm.myOptio.MMUCheck.isSelected()) {
		adr = mapadr(adr);
	}
								
	// Sonderbehandlung fuer Programm-Zugriff auf MMU ???
										
	if (adr >= DISP_ADR + 0x10 && adr < DISP_ADR + 0x30 && T3asm.myOptio.MMUCheck.isSelected()) {
		ind = (adr - (DISP_ADR + 0x10)) / 2;
		wert = MMU[ind];
	} else {   
		// Byte address to word index, e.g. 0x0100 gives 0x0080 and 0xFFFE gives 0xBFFF.
		if(adr >= 0x8000) { 
			ladre = ((adr - 0x8000)>>1) | 0x8000;
		} else {  // Wort-Address !!!
			ladre = adr>>1;	
		}	
		wert = mem[ladre];
	}	
	return wert;
	
  } // end fetch

  
  /**
   * adr must lie in 0x7010..0x702F, which gives indices 0..15; the MMU table cell is updated with
   * the new page base.
   */
  private void mmuout(int adr, int data) {
	int ind;
	String coma;

	ind = (adr - (DISP_ADR + 0x10)) / 2;
	MMU[ind] = data;
	coma = FrameGasm.bin2hex(data);
	MMUtab.setValueAt(hexs(coma),ind,0);
  } // end mmuout

  
  /**
   * Routes in this order: terminal at DISP_ADR, LEDs at LED_ADR, MMU registers when mapping is on,
   * RAM from 0x8000, and below that ROM, which accepts writes only in load mode or at KEY_ADR and
   * WHAT_ADR. A refused ROM write is reported and leaves mem unchanged; with mapbool true all
   * these tests see the mapped address.
   */
  private void putmem(int adr, int data, boolean mapbool) {
	// put a word in mem, mapbool: Adresse ueber die MMU abbilden
	
	String coma;
	int col,row,ladre;
	
	if((adr & 1) != 0) { 
		coma = "PUTMEM - Ungerade Adresse";
		putwait(coma,adr,errswi);
	}
	
	if(mapbool) {
		if(T3asm.myOptio.MMUCheck.isSelected()) {
			adr = mapadr(adr);
		}
	}
	
	// Sonderbehandlung fuer Programm-Zugriff auf MMU ???
										
	if(adr == DISP_ADR) {
		termout(data);
	} else if (adr == LED_ADR) {
		LEDS = data;
		// Repaints only the LED area below ClramBut.
		panel3.repaint(0, ClramBut.getY() + ClramBut.getHeight() + 1, 
				panel3.getWidth(), panel3.getHeight());
	} else if (adr >= DISP_ADR + 0x10 && adr < DISP_ADR + 0x30 &&
				T3asm.myOptio.MMUCheck.isSelected()) { 
		mmuout(adr,data);
	} else if (adr >= 0x8000) {   // uebertraegt immer ein WORT
		ladre = ((adr - 0x8000)>>1) | 0x8000;
		mem[ladre] = data;
		coma = FrameGasm.bin2hex(data);
		// Word 0x8008 gives row 1, column 3; words 0x8807..0xBF9B have no table row, so row =
		// RAM_rows suppresses the cell update.
		if(ladre <= 0x8806) {
			col = (ladre - 0x8000) % 5;
			row = (ladre - 0x8000) / 5;
		} else if (ladre >= 0xbf9c) {
			col = (ladre - 0xbf9c) % 5;
			row = ((ladre - 0xbf9c) / 5) + RAM_rows - 20;
		} else {
			row = RAM_rows;
			col = 0;	
		}
		if(row < RAM_rows) {
			RAMtab.setValueAt(hexs(coma),row,col);
		}
	} else { 
		if (!load_mode && !(adr == KEY_ADR || adr == WHAT_ADR)) { 
			coma = "Schreiben ins ROM";
			putwait(coma,adr,errswi);
		} else { 
			// initialisieren des ROMs immer zulaessig
			adr = adr >> 1;
			mem[adr] = data;
			coma = FrameGasm.bin2hex(data);
			col = adr % 5;
			row = adr / 5;
			if(row < 40) {
				ROMtab.setValueAt(hexs(coma),row,col);
			}	
		}
	}
	
  } // end putmem

  
  private void preg(int ind) {
    String stri;
	// pack ein regs in die Reg-Anzeige
	stri = FrameGasm.bin2hex(regs[ind]);
	REGtab.setValueAt(hexs(stri),ind,0);
  } // end preg

  
  /**
   * Loads the assembled program and resets run state; it must run before stepping, since only it
   * fills mem, lines and the address labels and enables the interrupt and clock buttons.
   */
  void setup_emu() {
  	// setzt Emulator auf
  	int i;
  	String Sadre;
  	int adress = 0x0000;
  	int opco = 0;
  	Rectangle r;
  	Rectangle r2;
  	
  	r2 = T3asm.myframe.getBounds();
  	r = win.getBounds();
  	r.x = r2.x + 100;
  	r.y = r2.y + 10;
  	win.setBounds(r);
  	// Statuszeugs
  	T3asm.myframe.get_pane().setEditable(false);
  	// Keeps the table listeners from reparsing the cells the loader writes.
  	edi_mode = false;    // den .Change-Listener zeitweilig abklemmen
  	PC = 0;
  	breakline = -1;
  	oldline = 1;
  	setcolor(1,Color.green);
  	ende_pushed = false;
  	ret_adr = -1;
  	// Lets putmem write the ROM area while loading.
  	load_mode = true;		
  	term_ready = false;
  	act_lind = 0;
  	intvec = -1;
  	int adre = 0;

// Ladervorgang
  	
  	for(i = 0; i < 40; i++) {
		Sadre = FrameGasm.bin2hex(adre);
		ROMnam.setValueAt(hexs(Sadre),i,0);
		adre = adre + 10;
  	}
  
  	adre = 0x8000;
  	for(i = 0; i < 411; i++) {
		Sadre = FrameGasm.bin2hex(adre);
		RAMnam.setValueAt(hexs(Sadre),i,0);
		adre = adre + 10;
  	}

  	// 0xff38 is the byte address of word index 0xBF9C, the first of the last 20 RAM rows.
  	adre = 0xff38;
  	for(i = 411; i < RAM_rows; i++) {
		Sadre = FrameGasm.bin2hex(adre);
		RAMnam.setValueAt(hexs(Sadre),i,0);
		adre = adre + 10;
  	}

  	for(i = 0; i < T3asm.myframe.myglobs.opstop.size(); i++) {
  	  	OPS opoi = (OPS)(T3asm.myframe.myglobs.opstop.get(i));
  	  	// An entry that is not an opcode sets the load address; a parse failure prints the message
  	  	// and keeps the previous address.
  	  	if(opoi.op == false) {    // ist Adresse
  	  		try{ adress = Integer.parseInt(opoi.opco,16); }
  		  	catch(Exception ex){ System.out.println(ex.getMessage()); }
  	  	} else {    // sind Daten
  			// Data words are written unmapped in load mode and tagged with their source line, then
  			// the address advances one word; a parse failure writes the previous value again. The
  			// local opco hides the field, so the IR is not changed here.
  			try{ opco = Integer.parseInt(opoi.opco,16); }
  		  	catch(Exception ex){ System.out.println(ex.getMessage()); }
  	  		putmem(adress,opco,false);
  	  		lines[adress] = opoi.linum;
  			adress = adress + 2;
  	  	}
  	}  // end for, i
  	
  	// Shows XXXX in every register row; the values in regs, PC and EPC are not reset.
  	for(i = 0; i <= 18; i++) {
		REGtab.setValueAt("XXXX",i,0);
  	}
  	
  	load_mode = false;		
  	edi_mode = true;
  	// Interrupt sources are enabled only once the program is in memory and load_mode is off.
  	InterBut.setEnabled(true);
  	ClockBut.setEnabled(true);
  	
  } // end setup_emu
  
  
  public void setcolor(int lnum, Color colo) {
  // markiert Zeile lnum mit Farbe colo
	  T3asm.myframe.get_ml().mark(lnum, colo);
	  Font myfo = T3asm.myframe.get_pane().getFont();
	  int myhei = T3asm.myframe.get_pane().getFontMetrics(myfo).getHeight();
	  JViewport vp = T3asm.myframe.jScrollPane1.getViewport();
	  Dimension size = vp.getExtentSize();
	  Rectangle newpos = new Rectangle(size);
	  newpos.x = 0;
	  newpos.y = myhei * lnum - size.height / 2;
	  if(newpos.y < 0) { newpos.y = 0; }
	  T3asm.myframe.get_pane().scrollRectToVisible(newpos);
	  
  } // end setcolor()
  
  
  /**
   * Updates the PC and IR rows each step; the source line is marked only when farbe is true, which
   * keeps Go from scrolling the editor.
   */
  public void display(boolean farbe) {
	// zeigt echtzeitig den akt. Zustand der regs an
 	String stri = FrameGasm.bin2hex(PC);
	REGtab.setValueAt(hexs(stri),16,0);
	stri = FrameGasm.bin2hex(opco);
	REGtab.setValueAt(hexs(stri),17,0);
	if(farbe) { marker(PC); }
	
  } // end display()


  /**
   * Format 0x2osd: o selects the operation, s the source and d the destination register, which
   * gets the result; e.g. 0x2123 adds R2 to R3. Only add with carry, subtract with borrow and the
   * single shifts write carry.
   */
  private void alu_proce() {
	// verarbeitet ALU-Op auf regs
	int oper = (opco >> 8) & 0xf;
	int des = opco & 0xf;
	int sou = (opco >> 4) & 0xf;
	int op1 = regs[sou];
	int op2 = regs[des];

	if(oper == 0) { op2 = op1; }
	else if(oper == 1) { op2 = (op1 + op2) & 0xffff; }
	else if(oper == 2) {
		// Add with carry: 0xFFFF + 0x0001 gives 0x10000, so carry becomes 1 and the result 0.
		op2 = op2 + op1;
		if(carry) { op2++; }
		carry = (op2 & 0x10000) != 0;
		op2 = op2 & 0xffff;     // mind. 17 Bit
		if(carry) {    
			CarryLabel.setText("Carry= 1");
		} else {                
			CarryLabel.setText("Carry= 0");
		}
	}
	else if(oper == 3) { op2 = (op2 - op1) & 0xffff; }
	else if(oper == 4) { op2 = op1 & op2; }
	else if(oper == 5) { op2 = op1 | op2; }
	else if(oper == 6) { op2 = op1 ^ op2; }
	else if(oper == 7) { op2 = op2 ^ 0xffff; }   // invert
	else if(oper == 8) { op1 = op1 & 0xf;
	                     // The shift count is the low four bits of the source register, so 0..15.
	                     op2 = (op2 << op1) & 0xffff; } 
	else if(oper == 9) { op1 = op1 & 0xf;
	                     op2 = op2 >> op1; }
	else if(oper == 10) { boolean nega = (op2 & 0x8000) != 0;
											  // Arithmetic shift: bit 15 is copied back in on each
											  // one-bit shift.
											  op1 = op1 & 0xf;
											  for(int i = 1; i <= op1; i++) {
											  	op2 = op2 >> 1;
											  	if(nega) { op2 = op2 | 0x8000; }
											  }
											} 
	else if(oper == 11) { op2 = op2 - op1;
	                      if(carry) { op2 = op2 - 1; }
	                      carry = (op2 & 0x10000) != 0;
			              op2 = op2 & 0xffff;     // mind. 17 Bit
						  if(carry) {   
							CarryLabel.setText("Carry= 1");
						  } else {                
							CarryLabel.setText("Carry= 0");
						  }
	} else if(oper == 12) { carry = (op2 & 0x8000) != 0;
	                        op2 = (op2 << 1) & 0xffff;
	                        if(carry) {   
							  CarryLabel.setText("Carry= 1");
						    } else {                
							  CarryLabel.setText("Carry= 0");
						    }
	} else if(oper == 13) { carry = (op2 & 0x1) != 0;
	                        if(carry) {   
							  CarryLabel.setText("Carry= 1");
						    } else {                
							  CarryLabel.setText("Carry= 0");
						    }
						    op2 = op2 >> 1; }
	else if(oper == 14) { boolean nega = (op2 & 0x8000) != 0;
	                      carry = (op2 & 0x1) != 0;
	                      if(carry) {   
							  CarryLabel.setText("Carry= 1");
						    } else {                
							  CarryLabel.setText("Carry= 0");
						    }
						  op2 = op2 >> 1;
						  if(nega) { op2 = op2 | 0x8000; }
	} else { flag_invalid_op(); }

	// An unknown operation writes the destination back unchanged.
	regs[des] = op2;
	preg(des);
	
  } // end alu_proce()
  
	
  private void cmp_imed() {
	// cmp-regs, imed-Operationen
	// oper: 0-EQ, 1-NE, 2-GT, 3-LT
	int sou,des,oper,op1,op2; 

	boolean nega;
	
	// Format 0x3osd; operations 0-3 and 12 only set carry, while 4-11 use the s nibble as an
	// immediate 0..15, e.g. 0x3457 loads 5 into R7. Operation 13 is reported as unknown.
	des = opco & 0xf;
	sou = (opco >> 4) & 0xf;
	oper = (opco >> 8) & 0xf;
	op2 = regs[des];
	// Both registers are sign-extended so comparisons are signed.
	if((op2 & 0x8000) != 0) { op2 = op2 | 0xffff0000; }
	op1 = regs[sou];
	if((op1 & 0x8000) != 0) { op1 = op1 | 0xffff0000; }
	if(oper == 0) { carry = op1 == op2;
					if(carry) { CarryLabel.setText("Carry= 1"); }
					else { CarryLabel.setText("Carry= 0"); }
	} else if(oper == 1) { carry = op1 != op2;
							if(carry) { CarryLabel.setText("Carry= 1"); }
							else { CarryLabel.setText("Carry= 0"); }
	} else if(oper == 2) { carry = op2 > op1;
							if(carry) { CarryLabel.setText("Carry= 1"); }
							else { CarryLabel.setText("Carry= 0"); }
	} else if(oper == 3) { carry = op2 < op1;
							if(carry) { CarryLabel.setText("Carry= 1"); }
							else { CarryLabel.setText("Carry= 0"); }
	} else if(oper == 4) { op2 = sou; }
	else if(oper == 5) { op2 = op2 + sou; }
	else if(oper == 6) { op2 = op2 - sou; }
	else if(oper == 7) { op2 = op2 & sou; }
	else if(oper == 8) { op2 = op2 << sou; }
	else if(oper == 9) { for(int i = 1; i <= sou; i++) {
	                        // Logical shift: masking with 0x7fff each pass clears the sign bit
	                        // that the sign extension brought in.
	                        op2 = (op2 >> 1) & 0x7fff;     // kein Arith-Shift
	                       } 
	}
	else if(oper == 10) { sou = 1 << sou; op2 = op2 | sou; }
	else if(oper == 11) { sou = ~(1 << sou); op2 = op2 & sou; }
	else if(oper == 12) { carry = (sou == op2);
				            // op2 is sign-extended, so a register with bit 15 set never equals an
				            // immediate 0..15.
				            if(carry) { CarryLabel.setText("Carry= 1"); }
				            else { CarryLabel.setText("Carry= 0"); }
	} else if(oper == 14) { nega = (op2 & 0x8000) != 0;
                            // Rotate left through carry: R = 0x8001 with carry 0 gives 0x0002 and
                            // carry 1.
                            op2 = op2 << 1;
	                        if(carry) { op2++; }
				            carry = nega;
				            if(carry) { CarryLabel.setText("Carry= 1"); }
				            else { CarryLabel.setText("Carry= 0"); }
	} else if(oper == 15) { nega = (op2 & 0x1) != 0;
                            // Rotate right through carry: old carry enters bit 15 and old bit 0
                            // becomes carry.
                            op2 = (op2 >> 1) & 0x7fff;
	                        if(carry) { op2 = op2 | 0x8000; }
				            carry = nega;
				            if(carry) { CarryLabel.setText("Carry= 1"); }
				            else { CarryLabel.setText("Carry= 0"); }
	} else { flag_invalid_op(); }

	// Masking keeps the register at 16 bits after sign extension or shifting.
	regs[des] = op2 & 0xffff;    
	preg(des);
	
  } // end cmp_imed()


  private void jmp_proce() {
	// springt auf Adresse
	int des;
	
	des = opco & 0xf;
	// Jumps to the address held in the register given by the low nibble.
	PC = regs[des];
	
  } // end jmp_proce()


  private void load_proce() {
	// LOAD  Rn, imed(Rm)
	int des,sou,imed,adr;

	sou = (opco >> 4) & 0xf;   // Rm
	des = opco & 0xf;    // Rn
	imed = (opco >> 8) & 0xf;
	// Format 0x4isd: R(d) = word at R(s) + 2*i, so 0x4231 loads R1 from R3 + 4.
	adr = regs[sou] + 2 * imed;    // Word support !!!

	// lade regs von mem
	regs[des] = fetch(adr);
	preg(des);
	
  } // end load_proce()


  private void sto_proce() {
	// STO  imed(Rm) := Rn 
	int des,sou,imed,adr;

	sou = (opco >> 4) & 0xf;   // Quelle Rm
	des = opco & 0xf;    // Operand Rn
	imed = (opco >> 8) & 0xf;
	adr = regs[sou] + 2 * imed;    // Word support !!!

	// ausgewaehlten regs ins mem schreiben
	putmem(adr,regs[des],true);
	
  } // end sto_proce()


  private void br_proce(boolean jump) {
	// br.n, br.z, br.imed # normal
	
	int offset;
	if(jump) {    // wenn abgesprungen werden soll
		// The 12-bit offset is sign-extended and added to PC, which already points at the next
		// instruction: 0x8FFE at 0x0010 gives 0x12 + 0xFFFE = 0x0010, a jump onto itself.
		offset = opco & 0xfff;
		if((offset & 0x800) != 0) {    // negativ ???
			offset = offset | 0xf000;
		}
		PC = (PC + offset) & 0xffff;
	}
	
  } // end br_proce


  private void brsi_proce() {
	// BRSI  offset
	// Inhalt von mem(PC + offset) => PC
    // regs[15] := PC

	int adre,offset;
	offset = opco & 0xfff;
	if((offset & 0x800) != 0) { offset = offset | 0xf000; }
	// Jumps to the address stored in the word at PC + offset, after saving the next instruction
	// address in R15.
	adre = (PC + offset) & 0xffff;   // NEAR ???
	regs[15] = PC;
	preg(15);    // LR = R15
	PC = fetch(adre);
	
  } // end brsi_proce()


  private void jsr_proce() {
	// JSR  imed
	regs[15] = PC;   // LR
	preg(15);
	br_proce(true);
	
  } // end jsr_proce


  /**
   * Fetches at PC, advances PC by 2 before dispatching, runs the handler for the top nibble, then
   * checks the stop conditions and pending interrupt before refreshing the display.
   */
  final void one_step(boolean farbe) {
	// verarbeite den naechsten Befehl aus mem
    int opc1;
	
 	opco = fetch(PC);
  	PC_old = PC;
	// Advancing first makes branches relative to the next instruction and lets JSR, BRSI and
	// interrupts save the return address directly.
	PC = PC + 2;
    
	opc1 = (opco & 0xf000) >> 12;   // Bit 0-11 Unterscheidungsbits oder Operand

	if(opc1 == 2) { alu_proce(); }       // ALU-Op
	else if(opc1 == 3) { cmp_imed(); }       // cmp-regs, imed
	else if(opc1 == 4) { load_proce(); }     // regs mit Inhalt aus mem laden
	else if(opc1 == 5) { sto_proce(); }  // mem mit regs belegen
	else if(opc1 == 6) {                // movb.rc
		// Swaps R2 and EPC, so an interrupt handler can read or change the return address.
		temp = regs[2];
		regs[2] = EPC;
		EPC = temp;
		regs[18] = EPC;
		preg(2);
		preg(18);
	} else if(opc1 == 7) { brsi_proce(); }   // BRSI
	else if(opc1 == 8) { br_proce(true); }    // br.uc	
	else if(opc1 == 12) { jmp_proce(); }      // jmpl.rc
	else if(opc1 == 9) { jsr_proce(); }      // jsr
	else if(opc1 == 10) { br_proce(carry); }  // br.c, br.s

	else if(opc1 == 11) { br_proce(!carry); }  // br.nc, br.ns
	else if(opc1 == 13) {    // Traps und Interrupts etwas geschummelt
	                     // With traps enabled the low nibble becomes the vector served at the end
	                     // of this step.
	                     if(T3asm.myOptio.TrapCheck.isSelected()) {
	                     	intvec = opco & 0xf;
	                     } else { flag_invalid_op(); }
	} else if(opc1 == 14) { PC = EPC; InterBut.setEnabled(true); }      // RTI ???
	else if(opc1 == 15) { PC = PC-2;		// HALT
		                  // PC is moved back onto the HALT word, so another Go stops there again
		                  // at once.
		                  ende_pushed = true; }	
	else if(opc1 == 0) { debug_proce(); }	// Debugging zeug
	else { flag_invalid_op(); } 
	
 	// Tested after execution on the next PC, so the run ends before the breakpoint line or return
 	// address is executed.
 	if(lines[PC] == breakline || PC == ret_adr) {   // Fuer Step Over   
 	  	ende_pushed = true;
 	}
 	
	if(intvec != -1) {  // Traps und Interrupts
		// EPC holds the address of the next instruction, which RTI later restores.
		EPC = PC;  
		regs[18] = EPC;
		preg(18);
		if(T3asm.myOptio.TrapCheck.isSelected()) {
			// With traps enabled the target is read from a vector table of words: intvec 3 loads
			// PC from 0x106.
			PC = fetch(ISR + 2*intvec);    // mit Vektortabelle
		} else { PC = ISR; }     // nur direkter Sprung
		intvec = -1;
	}	
	
	display(farbe);
	
  } // end_one_step


  /**
   * Prefix follows the Dollar option, so every displayed hex value uses one notation.
   */
  private String hexs(String instr) {
	  // gibt String $xxxx oder 0xxxxx zurueck, je nachdem, welcher Modus
	  if(T3asm.myOptio.DolCheck.isSelected()) { 
		  return "$" + instr;
	  } else {
		  return "0x" + instr;
	  }
	  
  } // end hexs
  
  
  /**
   * Renders the label columns in bold and follows the enabled state of the table.
   */
  static class MyNamrend extends DefaultTableCellRenderer {

	  private static final long serialVersionUID = 1L;
	final Emul owner;


      public MyNamrend(Emul emul) {
      this.owner = emul;
      }

      public Component getTableCellRendererComponent(
              JTable table, Object value,
              boolean isSelected,
              boolean hasFocus,
              int row, int column) {
          Component cell = super.getTableCellRendererComponent(
                  table, value, isSelected, hasFocus,
                  row, column);
          cell.setEnabled(table == null || table.isEnabled());

          Font myfont = new Font("Times Roman", Font.BOLD, 10);
          cell.setFont(myfont);
          return cell;
      }
  } // end MyNamrend


  
  /**
   * Single fixed-width label column of 15-pixel rows that takes no focus, selection or edits;
   * setup_emu and the constructor fill it.
   */
  private static class namTab extends JTable {
 	  private static final long serialVersionUID = 1L;
		final Emul owner;
 
 	
      public namTab(Emul emul, int row, int col, int colw) {
    	super(row,col);
      	this.owner = emul;
      	setRowHeight(15);
  		DefaultTableColumnModel ROMna = (DefaultTableColumnModel)getColumnModel();
  		ROMna.getColumn(0).setMaxWidth(colw);
  		ROMna.getColumn(0).setMinWidth(colw);
  		ROMna.getColumn(0).setPreferredWidth(colw);
  		setColumnModel(ROMna);
      	setBackground(Color.gray);
      	setRequestFocusEnabled(false);
      	setCellSelectionEnabled(false);
    	  setDefaultRenderer(Object.class, new MyNamrend(emul));
      }
      
        
      public boolean isFocusTraversable() { return false; }
      
      
      public boolean isManagingFocus() {
       return true;
      }
      
      
      public boolean isCellEditable(int row, int column) { return false; }


  } // end namTab
  
  
  /**
   * Same as MyNamrend with a plain font, for the editable value tables.
   */
  static class Myrend extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;
	final Emul owner;


      public Myrend(Emul emul) {
      this.owner = emul;
      }

      public Component getTableCellRendererComponent(
              JTable table, Object value,
              boolean isSelected,
              boolean hasFocus,
              int row, int column) {
          Component cell = super.getTableCellRendererComponent(
                  table, value, isSelected, hasFocus,
                  row, column);
          cell.setEnabled(table == null || table.isEnabled());

          Font myfont = new Font("Times Roman", Font.PLAIN, 10);
          cell.setFont(myfont);
          return cell;
      }
  } // end Myrend

  
  /**
   * Value table whose columns all get width colw and whose cells are all editable; the listeners
   * added in the constructor write edits back into the emulator state.
   */
  private static class tabTab extends JTable {
 	private static final long serialVersionUID = 1L;
	  final Emul owner;

      public tabTab(final Emul emul, int row, int col, int colw) {
    	super(row,col);
      	this.owner = emul;
      	setRowHeight(15);
   		DefaultTableColumnModel RAMod = (DefaultTableColumnModel)getColumnModel();
 		for(int i = 0; i < col; i++) {
 			RAMod.getColumn(i).setMaxWidth(colw);
 			RAMod.getColumn(i).setMinWidth(colw);
 			RAMod.getColumn(i).setPreferredWidth(colw);
 		}
 		setColumnModel(RAMod);
      	setRowSelectionAllowed(false);
    	  setDefaultRenderer(Object.class, new Myrend(emul));
      }
      
        
      public boolean isFocusTraversable() { return false; }
      
      
      public boolean isManagingFocus() { return true; }

      
      public boolean isCellEditable(int row, int column) { return true; }
      

      
  } // end tabTab


  /**
   * Terminal that shows program output; keys typed in it are not inserted but sent to the program
   * as interrupts.
   */
  static class MyJTextArea extends JTextArea {
 	  private static final long serialVersionUID = 1L;
		final Emul owner;
	  
     public MyJTextArea(final Emul emul, String stri) {
         super();
     	 this.owner = emul;
         setText(stri);
         setEditable(false);
         enableEvents(AWTEvent.KEY_EVENT_MASK);
         addMouseListener(new MouseAdapter() {
             public void mousePressed(MouseEvent e) { 
            	 // With RO? unchecked a click moves the selection start to the end of the text,
            	 // keeping input at the end.
            	 if(! owner.ROCheck.isSelected()) {
   					int len = owner.Termi.getText().length();
   					owner.Termi.setSelectionStart(len);
            	 } 
            	 }                	
           }); 
       }
      
      /**
       * Key presses only raise interrupts while the terminal is editable and the Interrupt button
       * is enabled; posting one disables the button, so a second event for the same key is ignored
       * until RTI.
       */
      protected void processKeyEvent(KeyEvent e) {
      // nuuur noch Events erzeugen, keine Anzeige    	
      
      int w = 0;
      
      	if(e.getID() == KeyEvent.KEY_PRESSED) {
      		w = e.getKeyChar();
      		// Blanking the character and key code keeps the default handling from inserting text.
      		e.setKeyChar((char)0);    // gibt ein leeres String
      		e.setKeyCode(0);
      		if(this.isEditable() && owner.InterBut.isEnabled()) {
      			// Interrupt ausloesen
      			if(w == 10) {
      				owner.putmem(KEY_ADR,w,false);
      				owner.putmem(WHAT_ADR,3,false);
      				owner.intvec = 0;
      				owner.InterBut.setEnabled(false);
      			}
      		}
      	} else if(e.getID() == KeyEvent.KEY_TYPED) {
        	// Editieren des Textes im Emulator nicht moeglich
        	// nur bei ROMode Operationen zulassen
      		w = e.getKeyChar();
      		e.setKeyChar((char)0);    // gibt ein leeres String
      		e.setKeyCode(0);
      		if(this.isEditable() && owner.InterBut.isEnabled()) {
      			// Interrupt ausloesen
      			owner.putmem(KEY_ADR,w,false);
      			owner.putmem(WHAT_ADR,3,false);
      			owner.intvec = 0;
      			owner.InterBut.setEnabled(false);
       		}
      	}
      	// The cleared event is still passed on so the normal key processing of the text area runs.
      	super.processKeyEvent(e);
      	return;
        
      }   // end processKeyEvent      

  } // end MyJTextArea
  
  
  /**
   * Segments 0-2 are horizontal at y 5, 25 and 45; segments 3-6 are vertical at x 5 and 25, upper
   * at y 7 and lower at y 27, inside the 30x50 box sise draws.
   */
  private void init_koords() {
	// Koordinaten der 7 Segmente
  	koorx[0] = 7;  koory[0] = 5; koorb[0] = true;
  	koorx[1] = 7;  koory[1] = 25; koorb[1] = true;
  	koorx[2] = 7;  koory[2] = 45; koorb[2] = true;
  	
  	koorx[3] = 5;  koory[3] = 7; koorb[3] = false;
  	koorx[4] = 5;  koory[4] = 27; koorb[4] = false;
  	koorx[5] = 25;  koory[5] = 7; koorb[5] = false;
  	koorx[6] = 25;  koory[6] = 27; koorb[6] = false;

  } // end init_koords
  
}
