// Stand-in for the CAD exchange SDK (package cadex), which Maven Central does not serve: only the members the project calls.
package cadex;

/** Length units of the SDK. */
public enum Base_LengthUnit {
    Base_LU_Millimeters,
    Base_LU_Centimeters,
    Base_LU_Meters,
    Base_LU_Inches,
    Base_LU_Feet
}
