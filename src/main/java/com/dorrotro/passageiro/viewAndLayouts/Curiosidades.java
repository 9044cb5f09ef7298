/*
 * Holds a fixed pool of Portuguese trivia sentences and hands back one of them, picked at random,
 * on each call. getCuriosidade reads the pool's length, asks aleatoriar for an index from zero up
 * to the last position, and returns the string stored there. aleatoriar builds a new
 * java.util.Random on every call and shifts the zero-based result of nextInt onto the requested
 * inclusive range. The shared state is the static array and the public static TIME field. No
 * method here reads TIME or changes the array. No call order is needed, because the array is
 * filled when the class is initialised.
 */
package com.dorrotro.passageiro.viewAndLayouts;

import java.util.Random;

/**
 * Every member is static, so callers use the class name directly. An instance can still be created
 * through the implicit public constructor, but it carries no state of its own, and each call
 * through it reaches the same static array and field.
 */
public class Curiosidades {

    /**
     * Nothing in this class reads this value, so its meaning comes entirely from the code that
     * uses it. Because it is public, static and not final, any code can reassign it at run time.
     * Every later read anywhere sees that same single field. It is not volatile, so the language
     * does not guarantee that a write made on one thread becomes visible to reads on another
     * thread without some other synchronisation.
     */
    public  static  int TIME = 8000;

    /**
     * This array must keep at least one entry. With zero entries, getCuriosidade asks for the
     * range [0, -1], nextInt receives 0, and the call throws. Order does not matter because every
     * index is equally likely. A duplicated string is returned twice as often as the others. The
     * comma after the last literal is legal Java and can stay.
     */
    private static String[] curiosidades = {
            "16% das mulheres nascem loiras mas 33% das mulheres são \"loiras\"",
            "2.800 pizzas seriam necessárias para formar uma torre da altura da Torre de Pisa",
            "Todos os porcos-espinhos flutuam na água.",
            "Um adulto elimina 3 litros de água por dia, por meio da urina, suor e da respiração",
            "Uma em um milhão – São as hipóteses de se morrer atingido por um relâmpago.",
            "Uma girafa pode limpar as suas orelhas com a língua.",
            "Uma girafa pode matar um leão com apenas um pontapé (coice).",
            "Um jacaré pode ter 2 a 3 mil dentes em toda a sua vida",
            "Um litro de mercúrio pesa aproximadamente 18 Kg.",
            "Uma gota de óleo torna 25 litros de água imprópria para o consumo",
            "Uma hiena manchada pode engolir 15 a 20 quilos de carne em poucas horas",
            "Uma pessoa normal tem á volta de 1.460 sonhos por ano.",
            "Uma pessoa pisca os olhos aproximadamente 25 mil vezes por dia.",
            "Uma pessoa possui quase um milhão de fios de cabelo.",
            "Uma pessoa possui, em média, gordura corporal suficiente para fazer duas dúzias de sabonetes.",
            "Uma piscadela de olho dura, em média, um décimo de segundo.",
            "Uma tonelada – A quantidade de alimentos que uma pessoa normal come durante um ano.",
            "Uma tonelada de papel reciclado economiza 10 mil litros de água e evita o corte de 17 árvores.",
            "Uma cenoura tem mais de 200% da dose diária recomendada de Vitamina A. Além disso as cenouras têm 0% de gordura.",
            "Fotos de bebês deixam ladrões com remorso",
            "Todos os ursos polares são canhotos.",
            "Um jarro de vidro reciclado economiza energia o bastante para assistir TV durante 3 horas.",
            "Se aspirarmos petróleo com um aspirador, este se incendeia.",
            "Se as doenças do coração, o câncer e os diabetes fossem erradicados, a expectativa de vida do homem seria de 99,2 anos.",
            "Se extraíssemos um pulmão e o abríssemos totalmente (estendendo-o) ele teria o mesmo tamanho que um campo de tênis.",
            "Se gritares durante 8 anos, 7 meses e 6 dias, a energia libertada é igual à necessária para aquecer uma chícara de café.",
            "Se não exercitarmos o que aprendemos, esquecemos 25% em seis horas, 33% em 24 horas e 90% em seis meses.",
            "Se somarmos os números todos de uma roleta de cassino (desde o 1 ao 36), o total é o número 666.",
            "Se uma pessoa nunca cortasse as unhas das mãos, elas mediriam cerca de 4 metros aos 80 anos.",
            "Um pequeno morcego castanho consegue apanhar cerca de 600 mosquitos em uma hora.",
            "Um quilo e meio – O peso do cérebro humano que consome 25% do oxigênio que respiramos.",
            "1/3 de todo o sorvete vendido no mundo é de chocolate.",
            "Se uma pessoa usar “headphones” durante mais de uma hora, o número de bactérias do ouvido aumenta 700 vezes.",
            "3/4 do peixe que é capturado no mar são comidos, o resto é utilizado para fazer coisas como cola, sabão, margarina e fertilizantes.",
            "Um adulto médio produz cerca de meio litro de gás flatulento por dia, resultando numa média de 14 ocorrências flatulentas por dia.",
            "Se você espirrar com muita força pode partir uma costela.",
            "Se você mantiver, à força, os olhos abertos durante um espirro, é possível que eles saiam das órbitas.",
            "Se você tentar impedir que um espirro seja expelido pode morrer ou causar a ruptura duma veia no cérebro ou na nuca.",
            "Segundo cientistas japoneses, cada beijo diminui o tempo de vida em 3 minutos, tal o esforço exigido ao coração",
            "Só um alimento não se deteriora: o mel",
            "Tal como as impressões digitais, a superfície da língua é diferente de pessoa para pessoa.",
            "Temos mais de 30 músculos faciais que nos permitem realizar expressões tais como: surpresa, alegria, tristeza ou choro.",
            "O primeiro Prêmio Nobel da Física foi atribuído em 1901 a Wilhelm Roentgen",
            "O primeiro produto a ter um código de barras foi uma pastilha elástica.",
            "O Sol é 330.330 vezes maior que a Terra.",
            "O tamanho do primeiro pé que pisou a Lua era 41.",
            "O Oceano Atlântico é mais salgado que o Pacífico.",
            "O olho humano é capaz de distinguir 10.000.000 de diferentes tonalidades.",
            "O Oceano Pacífico tem uma profundidade média de 4.267 metros.",
            "O número médio de sementes num McDonald’s Big Mac é de 178.",
            "O número de ilhas em que a cidade de Viena está construída é 118.",
            "O núcleo de um relâmpago mede cerca de 1,25 centímetros.",
            "O peixinho de aquário que viveu mais tempo tinha o nome Fred e 41 anos.",
            "O músculo mais potente do corpo humano é a língua.",
            "O monte Everest, a montanha mais alta do mundo, tem 8.848 metros.",
            "80% dos seres que vivem no mar são bio-luminescentes, ou seja, emitem luz própria.",
            "Os americanos consomem 16.000 toneladas de aspirina por ano.",
            "Os astronautas não podem comer feijão antes das viagens, pois os gases podem danificar as roupas espaciais.",
            "Os bebês conseguem engolir e respirar ao mesmo tempo.",
            "Os camarões têm o coração alojado na cabeça.",
            "Os cangurus não conseguem andar para trás.",
            "Os CDs foram concebidos para comportar 74 minutos de música porque essa é a duração da Nona Sinfonia de Beethoven.",
            "Os chineses usam 45 bilhões de pauzinhos (talheres de comida asiáticos) por ano. É necessário derrubar 25 milhões de árvores por ano para fazer todos esses pauzinhos.",
            "Os cientistas calcularam que a velocidade de um pensamento é de 240 km/h!",
            "Os destros vivem em média 9 anos a mais do que os canhotos.",
            "Os elásticos duram mais se estiverem gelados.",
            "Os esquilos voadores dão saltos de mais de 40 metros.",
            "Os golfinhos dormem com um olho aberto.",
            "Os humanos são os únicos primatas que não têm pigmentação na palma das mãos.",
            "Os impulsos nervosos podem ser transmitidos pelos nervos ou pelas fibras musculares a uma velocidade superior a 320 km/h.",
            "Os koalas não bebem água, eles absorvem os líquidos das folhas de eucalipto.",
            "Os lábios dos ursos são tão sensíveis e precisos que conseguem retirar a pele a uma uva sem a danificar.",
            "Os moinhos de vento rodam sempre no sentido contrário ao dos ponteiros do relógio. Exceto na Irlanda.",
            "Os morcegos viram sempre para a esquerda quando saem da caverna.",
            "Os músculos dos olhos são os que mais trabalham. Estima-se que eles se movam mais de 100.000 vezes por dia.",
            "Os pés possuem um quarto dos nossos ossos.",
            "Os porcos não são fisicamente capazes de olhar para o céu.",
            "Os pulmões contêm quase 2400 quilômetros de vias aéreas e mais de 300 milhões de alvéolos.",
            "Os ratos não vomitam.",
            "Os russos atendem ao telefone dizendo: “Estou ouvindo”.",
            "Por dia são criados 10.000 novos produtos químicos.",
            "Rir durante o dia faz com que você durma melhor à noite.",
            "Rei Afonso XIII, já era rei de Espanha seis meses antes de nascer.",
            "Os ratos multiplicam-se tão rapidamente, que em 18 meses, um casal de ratos pode ter mais de um milhão de descendentes.",
            "Quando há jogos de futebol americano na Universidade do Nebraska, o estádio torna-se a 3ª maior cidade do estado.",
            "O menor músculo do corpo é o estapédio, que fica na cavidade do tímpano, no ouvido médio.",
            "Sabe-se que a Vitamina A previne a “cegueira noturna”, e as cenouras têm muita Vitamina",
            "O microondas foi inventado quando um cientista atravessou um radar e um chocolate derreteu no seu bolso.",
            "Os únicos países que começam por um “A” e não acabam num “A” são o Afeganistão e o Azerbaijão.",
            "Os vasos capilares são 50 vezes mais finos do que um cabelo.",
            "Pode-se misturar água com azeite, só que primeiro é preciso adicionar um pouco de sabão.",
            "Por cada sílaba que o homem fala, 72 músculos entram em movimento. Para sorrir, são utilizados 14 músculos. Para beijar, 29.",
            "Nenhum pedaço de papel pode ser dobrado ao meio mais de 7 vezes.",
            "Mais de metade dos ossos do corpo humano estão nas mãos e nos pés.",
            "Marco Polo trouxe da China o espaguete.",
            "Mais de mil pássaros morrem por ano esmagados nas janelas dos Estados Unidos.",
            "Mais de 90% dos peixes capturados no planeta são pescados no hemisfério norte.",
            "Há mais de 100 tipos de queijo diferentes fabricados na França.",
            "Em média, uma criança de 4 anos faz 437 perguntas por dia.",
            "Júpiter é maior que todos os outros planetas do sistema solar juntos.",
            "Hong Kong é a cidade com o maior número de Rolls Royce per capita.",
            "Em média, os americanos consomem 72.800 metros quadrados de pizza por dia (uma área de 270m x 270m).",
            "A maioria dos relâmpagos tem um comprimento médio de 3 a 5 Km e têm uma corrente de 10.000 ampéres a 100 milhões de volts.",
            "Milhões de árvores no mundo são plantadas acidentalmente por esquilos que enterram nozes e não lembram onde as esconderam.",
            "Em proporção em relação ao preço do quilo, os hambúrgueres custam mais do que um carro novo.",
            "A mão humana tem 27 ossos e 35 músculos.",
            "A população mundial deve dobrar em 2050.",
            "A água quente é mais pesada do que a água fria.",
            "A superfície da pele mede 2 metros quadrados e pesa cerca de 4 kg.",
            "A temperatura mais baixa registrada na Antártida foi -128,6ºC, em 21 de Julho de 1983.",
            "A velocidade a que se espalham os cacos de um copo que se parte é de 4830 km/h.",
            "A preguiça de três dedos move-se no solo a uma velocidade média de apenas 2,2 metros por hora.",
            "A noz-moscada é extremamente venenosa se for injetada nas veias.",
            "A pressão atmosférica ao nível do mar é de cerca de uma tonelada por decímetro quadrado. O que quer dizer que uma pessoa deitada suporta 60 toneladas de ar.",
            "Antes da II Guerra Mundial, a lista telefônica de Nova York tinha 22 Hitler. Depois da guerra, não havia mais nenhum.",
            "Antes de 1800, os sapatos para os pés direito e esquerdo eram iguais.",
            "Apenas nevou uma vez no deserto do Saara, foi no dia 18 de Fevereiro de 1979.",
            "360.000 é o número de vagas disponíveis no exército suíço, cujos profissionais são apenas 3.300.",
            "A pulga salta 350 vezes a sua altura, o que equivale a uma pessoa dar um pulo de uma altura igual à largura de um campo de futebol.",
            "A temperatura do corpo não fica estabilizada em 37 graus o dia inteiro. Ela sobe para 37,2 às 5 ou 6 da tarde e vai caindo para os 36 graus durante a madrugada.",
            "Apenas uma pessoa em cada 2 bilhões viverá mais de 116 anos.",
            "Apesar de viver no deserto, o camelo resiste menos tempo sem água do que um rato.",
            "As escovas de dente azuis são mais usadas que as vermelhas.",
            "As girafas não têm cordas vocais.",
            "Polegada: 2,54 centímetros",
            "Jarda: 91,44 centímetros",
            "Pé: 30,4801 centímetros.",
            "Polegada – era a largura do polegar de um homem. No século XVI, o rei Eduardo I, de Inglaterra, estabeleceu que a polegada correspondesse a 3 grãos de cevada.",
            "Pés – Antigamente, um pé correspondia a 11,5 polegadas. Hoje, a medida é de 12 polegadas, o tamanho médio dos pés masculinos.",
            "A Jarda era a medida do cinturão masculino, que recebia esse nome. No século XII, o rei da Inglaterra Henrique I fixou a jarda como sendo a distância entre o seu nariz e o polegar do seu braço estendido",
            "As unhas da mão crescem aproximadamente 4 vezes mais rápido que as do pé.",
            "As primeiras cartas enviadas pelo correio, quem pagava o selo era o destinatário.",
            "As minhocas não comem terra. O seu aparelho digestivo separa os compostos vegetais da terra, que depois é eliminada.",
            "As impressões digitais formam-se 6 a 8 semanas antes de o bebê nascer e nunca são iguais.",
            "Após um período de sede, os dromedários são capazes de beber de uma vez só entre 60 e 100 litros de água.",
            "A pelagem do urso polar não é branca, já que os seus pelos são transparentes. Parecem brancos porque têm pequenas bolhas de ar para o seu isolamento térmico, que dispersam a luz.",
            "O som espalha-se em todas as direções mais ou menos a uma velocidade de 340 m/s ",
            "O nosso cérebro é constituído por mais de 10 bilhões de células nervosas e pesa cerca de 1,5 Kg!",
    };

    /**
     * Each call is independent and keeps no memory of earlier picks, so the same sentence can come
     * back twice in a row. Over many calls each index is drawn with equal chance. The result is
     * never null, because every element is a non-null string literal and no method here stores
     * anything else into the array. The method can throw only when the array is empty, as its
     * existing note explains.
     */
    public static String getCuriosidade(){
        // The minus one is needed because aleatoriar includes both of its bounds. Passing the
        // plain length would sometimes produce an index equal to the length, which would throw
        // ArrayIndexOutOfBoundsException on the next line. As a worked case, with 140 entries the
        // call becomes aleatoriar(0, 139). That asks nextInt for a bound of 140 and yields an
        // index from 0 to 139, which covers every valid position exactly once. The lower bound is
        // always zero here, so the bound handed to nextInt equals the array length.
        int n = aleatoriar(0,curiosidades.length-1);
        // The element is returned as is, without copying. Java strings are immutable, so a caller
        // cannot change a sentence through this reference. A caller also cannot replace an entry,
        // because the array itself stays private and is never handed out.
        return curiosidades[n];
    }

    // inclusive range [minimo, maximo]
    private static  int aleatoriar(int minimo, int maximo){
        // A new generator is created on every call rather than reused, so each call pays the cost
        // of constructing one. The no-argument constructor picks a seed that is very likely to
        // differ from the seed of any other instance, even one made immediately before. That keeps
        // two rapid calls from repeating the same sequence, though each call draws only one value
        // from its instance. Reusing one static instance would give the same distribution of
        // results.
        Random random = new Random();
        // The expression maximo minus minimo plus one counts the integers in the inclusive range.
        // nextInt(bound) returns a value from zero to bound minus one, and adding minimo shifts
        // that window up to start at the lower bound. For example, aleatoriar(3, 7) calls
        // nextInt(5), gets a value from 0 to 4, and returns a value from 3 to 7. The precondition
        // is that maximo is at least minimo. If maximo is smaller, the bound drops to zero or
        // below and nextInt throws IllegalArgumentException. That is exactly what happens when
        // getCuriosidade passes zero and minus one for an empty array. A range wider than
        // Integer.MAX_VALUE would also overflow the subtraction to a non-positive bound and throw
        // the same exception. This cannot happen from getCuriosidade, whose bound is the array
        // length.
        return  random.nextInt(maximo-minimo+1) + minimo;
    }

}
