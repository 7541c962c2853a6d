package nl.telvevel.ibabsandroid.application;

public interface ISecurityPolicy {
}
