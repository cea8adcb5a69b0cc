package RenleZo;

// The caller's listener of ConfigurableParser.
interface TransferListener extends TransferEvents {
}
