package RenleZo;

// Allows a node when its access list names the principal.
class AclPolicy implements Policy {
    private final String principal;

    AclPolicy(String principal) {
        this.principal = principal;
    }

    @Override
    public Decision evaluate(SyntaxNode node) {
        // Never abstains: a principal missing from the list, or an empty list, gives NO.
        return node.allowed.contains(principal) ? Decision.YES : Decision.NO;
    }
}
