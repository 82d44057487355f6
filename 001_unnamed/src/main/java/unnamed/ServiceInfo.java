/*
 * Runtime-visible annotation on types giving a list of names and a list of aliases, both required
 * because neither has a default.
 */
package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

//Retention and Target annotations
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ServiceInfo 
{
    public String [] names();
    public String [] aliases();
}
