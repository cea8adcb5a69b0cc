package RenleZo;

// A template once compiled.
interface CompiledTemplate {
}
