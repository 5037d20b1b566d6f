/*
 * Sorts a list of Person objects by the first byte of each name's first character, using Paixu as
 * the comparator and getAsc to read that byte.
 */
package cn.galsalia.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Test {

    public int getAsc(String st){
        return st.getBytes()[0];
    }

    public void main(String[] args){
        ArrayList<Person> persons = new ArrayList<>();
        persons.add(new Person("aa",1));
        persons.add(new Person("bb",2));
        persons.add(new Person("cc",3));

        Collections.sort(persons,new Paixu());
    }

    public class Paixu implements Comparator<Person>{
        @Override
        public int compare(Person lhs, Person rhs) {
            // Both bytes are signed and lie in -128..127, so their difference cannot overflow. For
            // "aa" and "bb" it is 97 - 98 = -1, which puts "aa" first. An empty name throws from
            // substring.
            return getAsc(lhs.name.substring(0,1))-getAsc(rhs.name.substring(0,1));
        }

        @Override
        public boolean equals(Object object) {
            return false;
        }
    }

    public class Person{
        private String name;
        private int age;
        public Person(String name,int age){
            this.name = name;
            this.age = age;
        }
    }
}
