class OPS      // Opcodes werden zwischengespeichert
{
String opco;
boolean op;    // Opcode (binaer?)
int linum;   // Linum in dem der Opcode definiert wurde


public OPS(String opin, boolean what,int  linco)
	{
	opco = opin;
	op = what;
	linum = linco;
	}
	
/**
 * Appends a new entry to the shared opstop list, keeping insertion order.
 */
public static void insert_op(String opin,boolean what,int linco)
	{
	OPS opoi = new OPS(opin,what,linco);
	T3asm.myframe.myglobs.opstop.add(opoi);
	}
}
