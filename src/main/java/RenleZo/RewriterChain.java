package RenleZo;

// The rewriters a statement passes through, in order.
public class RewriterChain {
}
