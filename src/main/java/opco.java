/**
 * Holds a string, a flag and a line number set by the constructor.
 */
class opco {         //opco_top eintrag
       String opco;
       boolean op;
       int linum;
       public opco (String So, boolean po, int ln) {
              opco=So;
              op=po;
              linum = ln;
       }

}
