/*
 * Stand-in for the absent host program: the tokens of the expression language (see
 * FunctionExpressionParser.g4).
 */
lexer grammar FunctionExpressionLexer;

PLUS : '+' ;
MINUS : '-' ;
MULTIPLY : '*' ;
DIVIDE : '/' ;
MODULO : '%' ;
POWER : '^' ;
LESS_EQUAL : '<=' ;
GREATER_EQUAL : '>=' ;
LESS : '<' ;
GREATER : '>' ;
EQUALS : '==' ;
NOT_EQUALS : '!=' ;
AND : '&&' ;
OR : '||' ;
NOT : '!' ;
COMMA : ',' ;
LPARENTHESIS : '(' ;
RPARENTHESIS : ')' ;

REAL : [0-9]* '.' [0-9]+ ([eE] [+-]? [0-9]+)? | [0-9]+ [eE] [+-]? [0-9]+ ;
INTEGER : [0-9]+ ;
NAME : [a-zA-Z_] [a-zA-Z_0-9]* ;
/** An attribute in brackets; brackets and backslashes inside are escaped by a backslash. */
ATTRIBUTE : '[' ('\\' . | ~[\\\]])* ']' ;
/** A text in quotes; quotes and backslashes inside are escaped by a backslash. */
STRING : '"' ('\\' . | ~["\\])* '"' ;
/** A macro of the process, such as %{name}. */
SCOPE_CONSTANT : '%{' ~[}]* '}' ;

WHITESPACES : [ \t\r\n]+ -> skip ;
