package unnamed;

public class InvokeEeAction {
}
