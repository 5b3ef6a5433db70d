/*
 * Runs dio.main with 5 fed on standard input and checks its last printed line: the first two
 * numbers must form an interval narrower than 0.0001 on which f changes sign from positive to
 * negative.
 */
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;

import org.junit.Test;

public class DioTest
{
/**
 * f falls strictly as x grows, since both the exponential term and -x decrease it, so a sign
 * change from x0 to x1 brackets its single root.
 */
static double f(double x)
	{
	return 5 - 1000 * 1e-14 * (Math.exp(x / 0.025) - 1) - x;
	}

@Test
public void endsOnIntervalNarrowerThanToleranceAroundTheRoot() throws Exception
	{
	InputStream in = System.in;
	PrintStream out = System.out;
	ByteArrayOutputStream buf = new ByteArrayOutputStream();
	System.setIn(new ByteArrayInputStream("5\n".getBytes()));
	System.setOut(new PrintStream(buf));
	try
		{
		dio.main(new String[0]);
		}
	finally
		{
		// Restored in finally so later tests keep the real console even if main throws.
		System.setIn(in);
		System.setOut(out);
		}
	String[] lines = buf.toString().trim().split("\n");
	String[] last = lines[lines.length - 1].trim().split(" +");
	double x0 = Double.parseDouble(last[0]);
	double x1 = Double.parseDouble(last[1]);
	assertTrue(x1 - x0 < 0.0001);
	assertTrue(f(x0) > 0 && f(x1) < 0);
	}
}
