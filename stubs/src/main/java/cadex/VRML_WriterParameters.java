// Stand-in for the CAD exchange SDK (package cadex), which Maven Central does not serve: only the members the project calls.
package cadex;

/** Options of the VRML writer. */
public class VRML_WriterParameters {
    private Base_LengthUnit lengthUnit = Base_LengthUnit.Base_LU_Millimeters;
    private boolean writeBRep = true;
    private boolean writePoly = true;
    private Base_UTF16String organization = new Base_UTF16String();
    private Base_UTF16String author = new Base_UTF16String();

    public void SetLengthUnit(Base_LengthUnit unit) {
        this.lengthUnit = unit;
    }

    public Base_LengthUnit LengthUnit() {
        return lengthUnit;
    }

    public void SetWriteBRepRepresentation(boolean value) {
        this.writeBRep = value;
    }

    public boolean WriteBRepRepresentation() {
        return writeBRep;
    }

    public void SetWritePolyRepresentation(boolean value) {
        this.writePoly = value;
    }

    public boolean WritePolyRepresentation() {
        return writePoly;
    }

    public void SetOrganization(Base_UTF16String value) {
        this.organization = value;
    }

    public Base_UTF16String Organization() {
        return organization;
    }

    public void SetAuthor(Base_UTF16String value) {
        this.author = value;
    }

    public Base_UTF16String Author() {
        return author;
    }
}
