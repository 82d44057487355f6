/*
 * Dialog base for choosing a file path. The Browser starts from the path stored under the
 * subclass's store key, and each setPath replaces it, reloads the file and saves the new path
 * under that key. It always uses VALIDATE_CANCEL buttons, reloads before every refresh, and
 * enables the validating button only when the chosen file exists and the table format supports its
 * path.
 */
package unnamed;

import annotations.NonNull;

import java.nio.file.Path;

public abstract class PathDialog extends ButtonDialog {
   @NonNull
   protected Browser browser;
   protected String name;

   protected PathDialog() {
      // getStoreKey is abstract and is called here in the constructor, before any subclass fields
      // are initialised.
      this.browser = new Browser(FileChooserField.loadValue(this.getStoreKey()).getPath());
   }

   protected abstract String getStoreKey();

   public Path getPath() {
      return this.browser.getPath();
   }

   public boolean setPath(Path path) {
      Browser browser = new Browser(path);
      this.browser = browser;
      this.reloadFile();
      FileChooserField.saveValue(this.getStoreKey(), browser.getPath());
      return true;
   }

   public String getName() {
      return this.name;
   }

   public boolean setName(String name) {
      this.name = name;
      return true;
   }

   @Override
   protected ButtonType getButtonType() {
      return ButtonType.VALIDATE_CANCEL;
   }

   @Override
   protected void refresh() {
      this.reloadFile();
      super.refresh();
   }

   @Override
   protected abstract boolean isValid();

   @Override
   protected boolean isOkEnabled() {
      return this.hasExistingFile() && FileFormat.TABLE.isSupported(this.browser.getPath());
   }

   protected abstract void reloadFile();

   protected boolean hasExistingFile() {
      return !CollectionUtil.isNull(this.browser) && this.browser.getFile().exists();
   }
}
