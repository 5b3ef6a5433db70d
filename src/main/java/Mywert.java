/**
 * Bundles an int result with the relo flag and an ier status, passed around together.
 */
public class Mywert
{
	int wert;
	boolean relo = false;
	byte ier;        // 0 ok

	public Mywert (int i_wert, boolean  i_relo,byte i_ier)
	{
	wert = i_wert;
	relo = i_relo;
	ier = i_ier;
	}

}
