package unnamed;

import app.core.Sampler;

public interface RecordFilter {
	
	abstract boolean test(Sampler sample);

}
