/*
 * Holds one selection of item classes, all typed as subclasses of Item2, together with a localized
 * string and an optional node label. Every constructor ends in configure, which stores the three
 * values as given. The class list is kept by reference and not copied, so changes made through the
 * list returned by getClassList show up in this object.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

class ClassListConfig {
  protected List<Class<? extends Item2>> classList;
  protected LocalizedString config;
  protected String label;
  
  ClassListConfig(List<Class<? extends Item2>> list, LocalizedString classConfig, String nodeLabel) {
    configure(list, classConfig, nodeLabel);
  }
  
  ClassListConfig(Class<? extends Item2> clazz, LocalizedString classConfig, String nodeLabel) {
    // The single class is wrapped in a one-element mutable list, so this form stores the same kind
    // of value as the list constructor.
    List ls = new ArrayList<Class<? extends Item2>>(); 
    ls.add(clazz);
    configure(ls, classConfig, nodeLabel);
  }
  
  /** The form the second part's tools use: one class of their items and a message naming the choice. */
  @SuppressWarnings("unchecked")
  ClassListConfig(Class<?> clazz, LocalizedMessage message, String nodeLabel) {
    // The unchecked cast does not verify at run time that clazz extends Item2. A null message
    // gives a null config, and otherwise the message's key and arguments are copied into a new
    // LocalizedString.
    this((Class<? extends Item2>) clazz,
        message == null ? null : new LocalizedString(message.getKey(), message.getArguments()), nodeLabel);
  }

  ClassListConfig(List<Class<? extends Item2>> list, LocalizedString classConfig) {
    // This form leaves the label null.
    configure(list, classConfig, null);
  }

  public void configure(List<Class<? extends Item2>> classes, LocalizedString cConfig, String name) {
    this.classList = classes;
    this.config = cConfig;
    this.label = name;
  }

  public List<Class<? extends Item2>> getClassList() {
    return classList;
  }

  public void setClassList(List<Class<? extends Item2>> classList) {
    this.classList = classList;
  }
  
  public LocalizedString getConfig() {
    return config;
  }

  public void setConfig(LocalizedString config) {
    this.config = config;
  }
}
