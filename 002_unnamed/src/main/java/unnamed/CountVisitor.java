/*
 * Counts model elements during a walk, adding one to partCount for each part given to Apply and
 * each assembly given to VisitEnter, which returns true.
 */
package unnamed;

import cadex.ModelData_Assembly;
import cadex.ModelData_Model$VoidElementVisitor;
import cadex.ModelData_Part;

final class CountVisitor extends ModelData_Model$VoidElementVisitor
{
   CountVisitor( ModelImporter owner ) {
      this.owner = owner;
   }

   int                        partCount = 0;
   final ModelImporter        owner;

   @Override
   public void Apply( ModelData_Part model )
   {
      partCount++;
   }

   @Override
   public boolean VisitEnter( ModelData_Assembly model )
   {
      partCount++;
      return true;
   }
}
