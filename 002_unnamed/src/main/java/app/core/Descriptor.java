package app.core;

/**
 * What reads the data of a data source: the stream of the data in the kind of file it is. A data source makes one
 * when its data is first loaded (see {@link DataSource#newDescriptor()}).
 */
public interface Descriptor extends StreamSource {
}
