/**
 * Entry for a label or expression; glob and done always start false.
 */
class Labels
{
	String lab; // label-Name
	int wert; // Wert
	int lin;   // Zeile in der Deklariert wurde
	int localv;  // local label valid
	boolean l_or_e;  // label or expression
	boolean glob;  // global ($)
	boolean done; // already used?
	
	public Labels(String i_lab, int i_wert ,int i_lin, int i_loc, boolean i_le)
	{
	// Keeps its own String copy of the name.
	lab = new String(i_lab);
	wert = i_wert;
	lin = i_lin;
	l_or_e = i_le;
	localv = i_loc;
	glob = false;
	done = false;
	}

}
