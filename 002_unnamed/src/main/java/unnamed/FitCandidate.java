package unnamed;

public class FitCandidate {
}
