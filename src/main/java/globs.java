/*
 * Holds the assembler's shared state and tables: opcode numbers, error codes, mnemonic and
 * base-code tables indexed by opcode number, the current address, the error list, the label and
 * opcode lists, and local-scope settings. The opcode constants number themselves from a counter in
 * declaration order, and the constructor fills the two tables using them. Errors go in through
 * add_err and are read back by index, as ShowErr does.
 */
import java.util.ArrayList;
import java.util.List;

public class globs
{
/**
 * Counter for the opcode constants below. It must come before them because static initializers run
 * in textual order, and each post-increment hands out the current value: fail_op gets -1, not_op
 * 0, lslc_op 1, and so on up to ende_op at 58. Inserting or moving a line renumbers every constant
 * after it.
 */
private static byte ocou = -1;
static final byte fail_op = ocou++;
static final byte not_op = ocou++;
static final byte lslc_op = ocou++;
static final byte lsrc_op = ocou++;
static final byte asrc_op = ocou++;
static final byte rlc_op = ocou++;
static final byte rrc_op = ocou++;
static final byte jmp_op = ocou++;
static final byte mov_op = ocou++;
static final byte addu_op = ocou++;
static final byte addc_op = ocou++;
static final byte subu_op = ocou++;
static final byte and_op = ocou++;
static final byte or_op = ocou++;
static final byte xor_op = ocou++;
static final byte lsl_op = ocou++;
static final byte lsr_op = ocou++;
static final byte asr_op = ocou++;
static final byte subc_op = ocou++;
static final byte cmpe_op = ocou++;
static final byte cmpne_op = ocou++;
static final byte cmpgt_op = ocou++;
static final byte cmplt_op = ocou++;
static final byte movi_op = ocou++;
static final byte addi_op = ocou++;
static final byte subi_op = ocou++;
static final byte andi_op = ocou++;
static final byte lsli_op = ocou++;
static final byte lsri_op = ocou++;
static final byte cmpi_op = ocou++;
static final byte bseti_op = ocou++;
static final byte bclri_op = ocou++;
static final byte ldw_op = ocou++;
static final byte stw_op = ocou++;
static final byte bsri_op = ocou++;
static final byte br_op = ocou++;
static final byte jsr_op = ocou++;
static final byte bt_op = ocou++;
static final byte bf_op = ocou++;
static final byte trap_op = ocou++;
static final byte rfi_op = ocou++;
static final byte eepc_op = ocou++;
static final byte halt_op = ocou++;
static final byte org_op = ocou++;
static final byte defw_op = ocou++;
static final byte defs_op = ocou++;
static final byte equ_op = ocou++;
static final byte asc_op = ocou++;
static final byte as0_op = ocou++;
static final byte end_op = ocou++;
static final byte stack_op = ocou++;
static final byte push_op = ocou++;
static final byte pop_op = ocou++;
static final byte prdez_op = ocou++;
static final byte prhex_op = ocou++;
static final byte prstr_op = ocou++;
static final byte prnewline_op = ocou++;
static final byte local_op = ocou++;
static final byte nlocal_op = ocou++;
static final byte ende_op = ocou++;


/**
 * Error codes are numbered by hand from 0 and are separate from the opcode counter.
 */
static final byte err_none = 0;
static final byte err_syntax = 1;
static final byte err_invalid_num = 2;
static final byte err_invalid_offset = 3;
static final byte err_mneno_exp = 4;
static final byte err_klauf_exp = 5;
static final byte err_komma_exp = 6;
static final byte err_klazu_exp = 7;
static final byte err_inval_op = 8;
static final byte err_string = 9;
static final byte err_reg_exp = 10;
static final byte err_bad_adr = 11;
static final byte err_label2 = 12;   // trotz local schon definiert

/**
 * Current assembly address; changed only through set_adr and addto_adr.
 */
private int adress;
/**
 * Only myerror objects may be added here, since get_error casts each element back.
 */
List errtop = new ArrayList();
int ISR;

String inlin = new String();
String line = new String();

List labtop = new ArrayList();
List opstop = new ArrayList();
/**
 * Static 60-slot tables indexed by opcode number. Slots 0 to 57 get entries; ende_op (58) and slot
 * 59 stay empty, and fail_op (-1) is not an index. Because the tables are static but filled by the
 * constructor, they hold null and 0 until a globs is constructed, and each new globs writes the
 * same values again.
 */
private static String[] memo = new String[60];
private static int[] hexa = new int[60];

private int locallevel;
private boolean localbool;

public int get_adr() 
	{
	return adress;
	}

public void set_adr(int adr)
	{
	adress = adr;
	}

public void addto_adr(int add)
	{
	// Plain int addition: there is no range check, and overflow wraps.
	adress = adress + add;
	}

public void clr_err()
	{
	errtop.clear();
	}

public int get_errcou()
	{
	return errtop.size();
	}

public myerror get_error(int index)
	{
	// The index must be in 0..get_errcou()-1; otherwise ArrayList throws
	// IndexOutOfBoundsException.
	return ((myerror) errtop.get(index));
	}

public void add_err(myerror err)
	{
	errtop.add(err);
	}

public String get_memo(int i)
	{
	// Returns null for a slot without a mnemonic, such as 58 or 59.
	return memo[i];
	}

public int get_hexa(int i)
	{
	return hexa[i];
	}

public int get_locallevel()
	{
	return locallevel;
	}

public void set_locallevel(int level)
	{
	locallevel = level;
	}

public boolean get_localbool()
	{
	return localbool;
	}

public void set_localbool( boolean b)
	{
	localbool = b;
	}


public globs()
	{

	// Each machine instruction gets its mnemonic and a base code. Entries are keyed by constant,
	// so their order here does not matter.
	memo[mov_op] = "MOV";
	hexa[mov_op] = 0x2000;
	memo[addu_op] = "ADDU";
	hexa[addu_op] = 0x2100;
	memo[addc_op] = "ADDC";
	hexa[addc_op] = 0x2200;
	memo[subu_op] = "SUBU";
	hexa[subu_op] = 0x2300;
	memo[and_op] = "AND";
	hexa[and_op] = 0x2400;
	memo[or_op] = "OR";
	hexa[or_op] = 0x2500;
	memo[xor_op] = "XOR";
	hexa[xor_op] = 0x2600;
	memo[not_op] = "NOT";
	hexa[not_op] = 0x2700;
	memo[lsl_op] = "LSL";
	hexa[lsl_op] = 0x2800;
	memo[lsr_op] = "LSR";
	hexa[lsr_op] = 0x2900;
	memo[asr_op] = "ASR";
	hexa[asr_op] = 0x2a00;
	memo[subc_op] = "SUBC";
	hexa[subc_op] = 0x2b00;
	memo[lslc_op] = "LSLC";
	hexa[lslc_op] = 0x2c00;
	memo[lsrc_op] = "LSRC";
	hexa[lsrc_op] = 0x2d00;
	memo[asrc_op] = "ASRC";
	hexa[asrc_op] = 0x2e00;
	memo[cmpe_op] = "CMPE";
	hexa[cmpe_op] = 0x3000;
	memo[cmpne_op] = "CMPNE";
	hexa[cmpne_op] = 0x3100;
	memo[cmpgt_op] = "CMPGT";
	hexa[cmpgt_op] = 0x3200;
	memo[cmplt_op] = "CMPLT";
	hexa[cmplt_op] = 0x3300;
	memo[movi_op] = "MOVI";
	hexa[movi_op] = 0x3400;
	memo[addi_op] = "ADDI";
	hexa[addi_op] = 0x3500;
	memo[subi_op] = "SUBI";
	hexa[subi_op] = 0x3600;
	memo[andi_op] = "ANDI";
	hexa[andi_op] = 0x3700;
	memo[lsli_op] = "LSLI";
	hexa[lsli_op] = 0x3800;
	memo[lsri_op] = "LSRI";
	hexa[lsri_op] = 0x3900;
	memo[bseti_op] = "BSETI";
	hexa[bseti_op] = 0x3a00;
	memo[bclri_op] = "BCLRI";
	hexa[bclri_op] = 0x3b00;
	memo[cmpi_op] = "CMPI";
	hexa[cmpi_op] = 0x3c00;
	memo[rlc_op] = "RLC";
	hexa[rlc_op] = 0x3e00;
	memo[rrc_op] = "RRC";
	hexa[rrc_op] = 0x3f00;
	memo[ldw_op] = "LDW";
	hexa[ldw_op] = 0x4000;
	memo[stw_op] = "STW";
	hexa[stw_op] = 0x5000;
	memo[bsri_op] = "BSRI";
	hexa[bsri_op] = 0x7000;
	memo[br_op] = "BR";
	hexa[br_op] = 0x8000;
	memo[jsr_op] = "JSR";
	hexa[jsr_op] = 0x9000;
	memo[bt_op] = "BT";
	hexa[bt_op] = 0xa000;
	memo[bf_op] = "BF";
	hexa[bf_op] = 0xb000;
	memo[jmp_op] = "JMP";
	hexa[jmp_op] = 0xc000;
	memo[trap_op] = "TRAP";
	hexa[trap_op] = 0xd000;
	memo[rfi_op] = "RFI";
	hexa[rfi_op] = 0xe000;
	memo[eepc_op] = "EEPC";
	hexa[eepc_op] = 0x6000;
	memo[halt_op] = "HALT";
	hexa[halt_op] = 0xf000;

	// Pseudoops

	memo[defw_op] = ".DEFW";
	// Pseudo-ops get base code 0, except the four print directives below, which get nonzero
	// values.
	hexa[defw_op] = 0;
	memo[defs_op] = ".DEFS";
	hexa[defs_op] = 0;
	memo[org_op] = ".ORG";
	hexa[org_op] = 0;
	memo[equ_op] = ".EQU";
	hexa[equ_op] = 0;
	memo[asc_op] = ".ASCII";
	hexa[asc_op] = 0;
	memo[as0_op] = ".ASSHO";
	hexa[as0_op] = 0;
	memo[stack_op] = ".STACK";
	hexa[stack_op] = 0;
	memo[push_op] = ".PUSH";
	hexa[push_op] = 0;
	memo[pop_op] = ".POP";
	hexa[pop_op] = 0;
	memo[prnewline_op] = ".PRNEWLINE";
	hexa[prnewline_op] = 0x830;
	memo[prstr_op] = ".PRSTR";
	hexa[prstr_op] = 0x820;
	memo[prhex_op] = ".PRHEX";
	hexa[prhex_op] = 0x810;
	memo[prdez_op] = ".PRDEZ";
	hexa[prdez_op] = 0x800;
	memo[local_op] = ".LOCAL";
	hexa[local_op] = 0 ;
	memo[nlocal_op] = ".ENDLOCAL";
	hexa[nlocal_op] = 0 ;
	memo[end_op] = ".END";
	hexa[end_op] = 0;


	// The address starts at 0 for each new globs.
	adress = 0;

	}  // end globs constructor




}
