/*
 * Stand-in for the absent host program: the expression language of attribute construction and
 * filters: arithmetic, comparisons, logic, function calls, attributes ([name] or a bare name), texts,
 * numbers and macros. operationExp is one expression; expression is one expression and nothing after.
 */
parser grammar FunctionExpressionParser;

options { tokenVocab = FunctionExpressionLexer; }

expression : operationExp EOF ;

operationExp : orExp ;

orExp : andExp (OR andExp)* ;

andExp : comparisonExp (AND comparisonExp)* ;

comparisonExp : additiveExp ((LESS | LESS_EQUAL | GREATER | GREATER_EQUAL | EQUALS | NOT_EQUALS) additiveExp)? ;

additiveExp : multiplicativeExp ((PLUS | MINUS) multiplicativeExp)* ;

multiplicativeExp : unaryExp ((MULTIPLY | DIVIDE | MODULO) unaryExp)* ;

unaryExp : (PLUS | MINUS | NOT) unaryExp | powerExp ;

powerExp : atomExp (POWER unaryExp)? ;

atomExp : function | attribute | variable | string | real | integer | scopeConstant | LPARENTHESIS operationExp RPARENTHESIS ;

function : NAME LPARENTHESIS (operationExp (COMMA operationExp)*)? RPARENTHESIS ;

attribute : ATTRIBUTE ;

variable : NAME ;

string : STRING ;

real : REAL ;

integer : INTEGER ;

scopeConstant : SCOPE_CONSTANT ;
