/*
 * Single-method callback handed a StatementBuilder through which it compiles statements or
 * queries.
 */
package app.database;

public interface StatementCallback {
    void bind(final StatementBuilder statementBuilder);
}
