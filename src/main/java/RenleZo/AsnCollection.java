package RenleZo;

import java.util.Vector;

// An ASN.1 element made of other elements under one tag.
abstract class AsnCollection extends AsnElement {
    /**
     * A Vector, so adding and reading members is synchronized.
     */
    Vector<AsnElement> elements = new Vector<>();
    int tag;

    protected abstract AsnElement createElement();
}
