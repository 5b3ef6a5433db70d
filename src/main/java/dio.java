import java.io.BufferedReader;
import java.io.InputStreamReader;

class dio
{
static double x0;
static double x1;
static double xn;
static double f;
static int cou;
static double is;
static double ut;
static double u0;
static double R;
static String instr;

/**
 * Solves u0 = R*is*(exp(x/ut)-1) + x for x by bisection on [0,1]. If the input cannot be parsed,
 * u0 stays 0.
 */
public static void main(String[] args)
	{
	is = 1e-14;
	ut = 0.025;
	R = 1000;
	x0 = 0;
	x1 = 1;
	cou = 0;
	System.out.print("U0: ");
	InputStreamReader rea = new InputStreamReader(System.in);
	BufferedReader brea = new BufferedReader(rea);
		try
			{
			instr = brea.readLine();
			u0 = Double.parseDouble(instr);
			}
			
		catch (Exception e)
			{
	
			}
	// Bisektion fuer die Diodenspannung
	while (Math.abs(x0-x1) > 0.0001 && cou < 50)
		{
		// The count is only a guard: from [0,1] the width falls below 0.0001 after 14 halvings, so
		// the tolerance ends the loop.
		xn = 0.5*(x0+x1);
		f = u0 - R*is* (Math.exp(xn/ut) -1) - xn;
		// f falls as xn rises, so f > 0 means the root lies above xn.
		if (f > 0.0)
			x0 = xn;
		else
			x1 = xn;
		System.out.println(x0+"   "+x1+"   "+f);
		cou++;
		}
	
	
	}

}
