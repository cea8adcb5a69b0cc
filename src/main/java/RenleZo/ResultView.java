package RenleZo;

// A view of the results of a query.
interface ResultView {
}
